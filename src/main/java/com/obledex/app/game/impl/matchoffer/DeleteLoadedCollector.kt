/*
 * Filters match-offer states inside a collector wrapper, so the downstream collector sees only
 * Loaded values.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOfferManager

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only [MatchOfferManager.State.Loaded] emissions downstream.
 */
internal class DeleteLoadedCollector(
  private val downstream: FlowCollector<MatchOfferManager.State.Loaded>,
) : FlowCollector<MatchOfferManager.State> {
  override suspend fun emit(value: MatchOfferManager.State) {
    // Non-Loaded states are dropped silently, so downstream may receive nothing at all.
    if (value is MatchOfferManager.State.Loaded) downstream.emit(value)
  }
}
