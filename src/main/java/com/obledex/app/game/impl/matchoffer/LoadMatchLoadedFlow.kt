package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOfferManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the upstream states narrowed to [MatchOfferManager.State.Loaded], built by wrapping
 * the collector in a [LoadMatchLoadedCollector].
 */
internal class LoadMatchLoadedFlow(
  private val upstream: Flow<MatchOfferManager.State>,
) : Flow<MatchOfferManager.State.Loaded> {
  /**
   * Each collect call builds a fresh LoadMatchLoadedCollector around the caller's collector.
   * Nothing is cached between separate collections.
   */
  override suspend fun collect(collector: FlowCollector<MatchOfferManager.State.Loaded>) {
    upstream.collect(LoadMatchLoadedCollector(collector))
  }
}
