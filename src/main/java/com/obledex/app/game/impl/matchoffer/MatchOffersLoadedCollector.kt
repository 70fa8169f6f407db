/*
 * Sits between an upstream state flow and a downstream collector, passing along only Loaded
 * states.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOfferManager

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only [MatchOfferManager.State.Loaded] emissions downstream.
 */
internal class MatchOffersLoadedCollector(
  private val downstream: FlowCollector<MatchOfferManager.State.Loaded>,
) : FlowCollector<MatchOfferManager.State> {
  override suspend fun emit(value: MatchOfferManager.State) {
    // Any other state returns at once and emits nothing.
    if (value is MatchOfferManager.State.Loaded) downstream.emit(value)
  }
}
