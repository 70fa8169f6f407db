/*
 * Copies a loading state with only its game package replaced. Its type fits the callback that
 * LoadingStateUpdate applies only while loading.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel.State

internal class LoadGamePackageUpdate(
    private val gamePackage: GamePackage,
) : suspend (State.Loading) -> State {
    override suspend fun invoke(currentState: State.Loading): State = currentState.copy(gamePackage = gamePackage)
}
