package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOfferManager

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only [MatchOfferManager.State.Loaded] emissions downstream, dropping all other
 * states. Pairs with [LoadMatchLoadedFlow].
 */
internal class LoadMatchLoadedCollector(
  private val downstream: FlowCollector<MatchOfferManager.State.Loaded>,
) : FlowCollector<MatchOfferManager.State> {
  /**
   * Loading-phase and other non-Loaded emissions are swallowed here. A Loaded repeated upstream is
   * forwarded again, not deduplicated.
   */
  override suspend fun emit(value: MatchOfferManager.State) {
    if (value is MatchOfferManager.State.Loaded) downstream.emit(value)
  }
}
