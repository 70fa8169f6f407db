/*
 * Narrows upstream match-offer states to Loaded ones by collecting upstream through a
 * MatchOffersLoadedCollector wrapped around the caller's collector.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOfferManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the upstream states narrowed to [MatchOfferManager.State.Loaded].
 */
internal class MatchOffersLoadedFlow(
  private val upstream: Flow<MatchOfferManager.State>,
) : Flow<MatchOfferManager.State.Loaded> {
  override suspend fun collect(collector: FlowCollector<MatchOfferManager.State.Loaded>) {
    // Each collect call collects upstream anew through its own wrapper.
    upstream.collect(MatchOffersLoadedCollector(collector))
  }
}
