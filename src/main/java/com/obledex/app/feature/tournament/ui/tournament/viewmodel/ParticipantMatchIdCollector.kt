/*
 * Maps each tournament state to the acting user's match id within the current batch, emitting only
 * when one is found.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.feature.tournament.domain.models.participant

import kotlinx.coroutines.flow.FlowCollector

internal class ParticipantMatchIdCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<TournamentState> {
    override suspend fun emit(value: TournamentState) {
        // Only Started states may arrive here; any other state fails this cast.
        val started = value as TournamentState.Started
        val matchId = started.tournamentBatch
            ?.let { batch -> batch.participant(started.actorUserId) }
            ?.matchId
        if (matchId != null) {
            collector.emit(matchId)
        }
    }
}
