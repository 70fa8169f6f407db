package com.obledex.app.ui.main

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.isActive
import kotlinx.coroutines.flow.FlowCollector

/**
 * Match counts for one actor: `(total offers, startable offers created by the actor)`.
 */
internal class MatchCountCollector(
    private val collector: FlowCollector<Pair<Int, Int>>,
    private val actorUserId: String,
) : FlowCollector<Map<*, MatchOffer>> {
    override suspend fun emit(value: Map<*, MatchOffer>) {
        // Total counts every offer regardless of creator; mine needs both own creator and
        // startable, e.g. 3 offers, 1 own startable gives (3, 1).
        collector.emit(value.size to value.values.count { it.creatorId == actorUserId && it.isStartable })
    }
}

/** Bildet eine Match-Liste auf `(Gesamtzahl, aktive Anzahl)` ab. */
internal class MatchListCountCollector(
    private val downstream: FlowCollector<Pair<Int, Int>>,
    private val actorUserId: String,
) : FlowCollector<List<Match>> {

    /**
     * Emits one pair per list as (total size, matches active for actorUserId); an empty list gives
     * (0, 0).
     */
    override suspend fun emit(value: List<Match>) {
        downstream.emit(value.size to value.count { it.isActive(actorUserId) })
    }
}
