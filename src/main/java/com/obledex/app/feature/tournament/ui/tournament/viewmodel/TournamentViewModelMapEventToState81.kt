/*
 * Builds a coroutine block that calls flagTournament with false for this tournament, then
 * joinTournamentBatch on the state.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.CoroutineScope

internal fun TournamentViewModel.joinTournamentBatchJob(state: TournamentState.Started): suspend CoroutineScope.() -> Unit = {
    tournamentRepository.flagTournament(state.tournament.tournamentId, false)
    joinTournamentBatch(
        state,
    )
}
