/*
 * Reduces each emitted match list to the id of the first match in the given tournament and
 * forwards just that id downstream.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.feature.tournament.domain.models.Tournament

import kotlinx.coroutines.flow.FlowCollector

internal class MatchIdByTournamentCollector(
    private val collector: FlowCollector<String>,
    private val tournament: Tournament.Regular,
) : FlowCollector<List<Match>> {
    override suspend fun emit(value: List<Match>) {
        val matchId = value.firstOrNull { it.tournamentId == tournament.tournamentId }?.matchId
        // No matching match, or an empty list, emits nothing.
        if (matchId != null) {
            collector.emit(matchId)
        }
    }
}
