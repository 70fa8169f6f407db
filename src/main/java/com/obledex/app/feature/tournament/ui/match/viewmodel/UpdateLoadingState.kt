package com.obledex.app.feature.tournament.ui.match.viewmodel

// Applies the transform only while the current state is Loading; otherwise yields null.
internal suspend inline fun updateLoadingState(
    currentState: TournamentMatchViewModel.State,
    transform: suspend TournamentMatchViewModel.State.Loading.() -> TournamentMatchViewModel.State,
): TournamentMatchViewModel.State? = (currentState as? TournamentMatchViewModel.State.Loading)?.transform()
