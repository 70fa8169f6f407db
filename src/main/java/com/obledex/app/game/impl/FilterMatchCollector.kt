/*
 * Forwards a match downstream only when both tournamentId and puzzleId are null. A match with
 * either one set is dropped.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.Match
import kotlinx.coroutines.flow.FlowCollector

// Drops tournament and puzzle matches.
internal class FilterMatchCollector(val downstream: FlowCollector<Match>) : FlowCollector<Match> {
    override suspend fun emit(value: Match) {
        if (value.tournamentId == null && value.puzzleId == null)
            downstream.emit(value)
    }
}
