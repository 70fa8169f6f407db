/*
 * Maps any state to LoadingError, carrying over its actor, tournament and game package fields.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal fun TournamentState.toTournamentFetchingError(): TournamentState =
    TournamentState.LoadingError(
        actor = actor,
        tournament = tournament,
        gamePackage = gamePackage,
    )
