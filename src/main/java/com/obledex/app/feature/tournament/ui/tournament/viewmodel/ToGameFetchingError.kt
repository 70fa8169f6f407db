/*
 * Maps any state to LoadingError, keeping its actor, tournament and game package.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal fun TournamentState.toGameFetchingError(): TournamentState =
    TournamentState.LoadingError(
        actor = actor,
        tournament = tournament,
        gamePackage = gamePackage,
    )
