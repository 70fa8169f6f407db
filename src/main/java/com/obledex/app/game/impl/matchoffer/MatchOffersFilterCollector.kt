package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.MatchOffer

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies [filter] to the [MatchOffer]s in each [MatchOfferManager.State.Loaded] emission and
 * forwards the resulting map. Upstream is expected to emit only Loaded states; any other
 * state fails the cast.
 */
internal class MatchOffersFilterCollector(
  private val downstream: FlowCollector<Map<String, MatchOffer>>,
  private val filter: (MatchOffer) -> Boolean,
) : FlowCollector<MatchOfferManager.State> {
  override suspend fun emit(value: MatchOfferManager.State) {
    // A non-Loaded state throws ClassCastException here, which ends the whole collection instead
    // of skipping the state.
    @Suppress("UNCHECKED_CAST")
    val map = (value as MatchOfferManager.State.Loaded).offers as Map<String, MatchOffer>
    // A new map is emitted even when nothing matches. For example, three offers all rejected yield
    // an empty map.
    downstream.emit(map.filterValues(filter))
  }
}
