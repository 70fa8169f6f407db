package com.obledex.app.ui.main

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.isActive
import kotlinx.coroutines.flow.FlowCollector

/** Bildet eine Match-Liste auf `(Gesamtzahl, aktive Anzahl)` ab. */
internal class MatchCountCollector(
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
