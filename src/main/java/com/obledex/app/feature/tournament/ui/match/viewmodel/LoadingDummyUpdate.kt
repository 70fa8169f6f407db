/*
 * Marks a loading state as dummy by copying it with isDummy set, keeping every other field
 * unchanged.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel.State

internal class LoadingDummyUpdate : suspend (State.Loading) -> State {
    override suspend fun invoke(currentState: State.Loading): State = currentState.copy(
        isDummy = true,
    )
}
