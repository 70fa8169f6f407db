/*
 * Moves a Loaded match back to Loading with isConceding set to true, keeping its match context and
 * game package.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

internal fun acknowledgeResultsLoading(
    state: TournamentMatchViewModel.State.Loaded,
): TournamentMatchViewModel.State = TournamentMatchViewModel.State.Loading(
    matchContext = state.matchContext,
    gamePackage = state.gamePackage,
    isConceding = true,
)
