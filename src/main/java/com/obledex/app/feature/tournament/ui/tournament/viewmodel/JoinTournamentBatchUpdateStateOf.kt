/*
 * Runs the callback only on a Started state and returns its result; any other state gives null.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal suspend inline fun TournamentState.updateStartedState(
    crossinline callback: suspend TournamentState.Started.() -> TournamentState
): TournamentState? = (this as? TournamentState.Started)?.callback()
