package com.obledex.app.ui.main

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchOffer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Match counts for the badges, as `(total, mine)`:
 *   - `total` = the number of match offers.
 *   - `mine`  = the startable offers created by [actorUserId].
 */
internal class MatchCountFlow(
    private val upstream: Flow<Map<*, MatchOffer>>,
    private val actorUserId: String,
) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        // Each collection wraps a fresh collector around the upstream; an empty map yields (0, 0).
        upstream.collect(MatchCountCollector(collector, actorUserId))
    }
}

internal class MatchListCountFlow(
    private val source: Flow<List<Match>>,
    private val actorUserId: String,
) : Flow<Pair<Int, Int>> {
    /**
     * Every collect runs a fresh collection of source and forwards one pair per emitted list, in
     * order.
     */
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        source.collect(MatchListCountCollector(collector, actorUserId))
    }
}
