/*
 * Wraps playMatch as a coroutine block, using the match id and only the Started state's
 * tournament.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.CoroutineScope

internal fun TournamentViewModel.playMatchJob(
    actorMatchId: String,
    currentState: TournamentState.Started,
): suspend CoroutineScope.() -> Unit = {
    playMatch(
        actorMatchId,
        currentState.tournament,
    )
}
