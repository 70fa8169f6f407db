/*
 * Wraps joinTournament on the given state as a suspending coroutine block.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.CoroutineScope

internal fun TournamentViewModel.joinTournamentJob(state: TournamentState): suspend CoroutineScope.() -> Unit = {
    joinTournament(
        state,
    )
}
