/*
 * Wraps load as a coroutine block, passing the state and the running coroutine scope.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.CoroutineScope

internal fun TournamentViewModel.loadJob(state: TournamentState): suspend CoroutineScope.() -> Unit = {
    load(
        state,
        this,
    )
}
