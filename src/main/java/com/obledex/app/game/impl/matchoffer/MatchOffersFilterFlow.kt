package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.MatchOffer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that emits a freshly-filtered [Map] every time the upstream emits a
 * Loaded state. Built by mapping the state flow through [MatchOffersFilterCollector].
 */
internal class MatchOffersFilterFlow(
  private val upstream: Flow<MatchOfferManager.State>,
  private val filter: (MatchOffer) -> Boolean,
) : Flow<Map<String, MatchOffer>> {
  /**
   * Filtering is not memoised. Every upstream emission, even with unchanged offers, produces
   * another map, and non-Loaded states make collection throw.
   */
  override suspend fun collect(collector: FlowCollector<Map<String, MatchOffer>>) {
    upstream.collect(MatchOffersFilterCollector(collector, filter))
  }
}
