/*
 * Builds an error state from the state captured at construction plus a game package, whatever
 * state it is applied to.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel.State

internal class LoadTournamentErrorUpdate(
    private val currentState: State,
    private val gamePackage: GamePackage,
) : suspend (State) -> State {
    /**
     * The state passed to invoke is unused; the context is read from currentState held since
     * construction.
     */
    override suspend fun invoke(state: State): State = TournamentMatchViewModel.State.Error(
        matchContext = currentState.matchContext,
        gamePackage = gamePackage,
    )
}
