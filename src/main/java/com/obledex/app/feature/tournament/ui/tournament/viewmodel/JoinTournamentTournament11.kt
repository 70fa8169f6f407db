/*
 * Builds a state step calling update with error null, the same step unjoinTournament builds.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal fun resetTournamentState(): suspend (TournamentState) -> TournamentState =
    { state -> state.update(error = null) }
