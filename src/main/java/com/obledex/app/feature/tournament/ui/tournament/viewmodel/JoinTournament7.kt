/*
 * Builds a state step that calls update with error set to null, the same step resetTournamentState
 * builds.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal fun unjoinTournament(): suspend (TournamentState) -> TournamentState =
    { state -> state.update(error = null) }
