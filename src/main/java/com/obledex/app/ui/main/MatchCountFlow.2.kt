package com.obledex.app.ui.main

import com.obledex.app.core.business.game.model.Match
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MatchCountFlow(
    private val source: Flow<List<Match>>,
    private val actorUserId: String,
) : Flow<Pair<Int, Int>> {
    /**
     * Every collect runs a fresh collection of source and forwards one pair per emitted list, in
     * order.
     */
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        source.collect(MatchCountCollector(collector, actorUserId))
    }
}
