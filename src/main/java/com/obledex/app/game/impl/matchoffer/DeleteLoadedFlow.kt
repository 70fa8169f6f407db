package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOfferManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the upstream states narrowed to [MatchOfferManager.State.Loaded], built by wrapping
 * the collector in a [DeleteLoadedCollector].
 */
internal class DeleteLoadedFlow(
  private val upstream: Flow<MatchOfferManager.State>,
) : Flow<MatchOfferManager.State.Loaded> {
  /**
   * Each collect wraps the caller's collector in a new DeleteLoadedCollector, so no filtering
   * state carries over between collections.
   */
  override suspend fun collect(collector: FlowCollector<MatchOfferManager.State.Loaded>) {
    upstream.collect(DeleteLoadedCollector(collector))
  }
}
