/*
 * Wraps a kill request for one match context as a coroutine action that can be launched in a
 * scope.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.core.business.game.AbstractMatchContext
import kotlinx.coroutines.CoroutineScope

internal class KillMatchAction(
    private val model: TournamentMatchViewModel,
    private val matchContext: AbstractMatchContext,
) : suspend CoroutineScope.() -> Unit {

    /**
     * The receiver scope is unused; only model.killMatch is called.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        model.killMatch(
            matchContext = matchContext,
        )
    }

}
