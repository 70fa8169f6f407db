/*
 * Replaces any match state with a loading state flagged as dummy, carrying the given test context
 * and package.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.puzzle.domain.models.TestMatchContext
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel.State

internal class DummyLoadingState(
    private val matchContext: TestMatchContext,
    private val gamePackage: GamePackage,
) : suspend (State) -> State {

    /**
     * The argument is ignored; the result depends only on constructor values.
     */
    override suspend fun invoke(state: State): State = State.Loading(
        matchContext = matchContext,
        gamePackage = gamePackage,
        isDummy = true,
    )

}
