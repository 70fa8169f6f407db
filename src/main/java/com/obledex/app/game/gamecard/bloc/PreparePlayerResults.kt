/*
 * Hands the players, match context and reward to the bloc's results, adding the group read from
 * the bloc's current state at call time.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.game.gamecard.model.GameCardPlayer

internal suspend fun preparePlayerResults(
    bloc: GameCardBloc,
    players: List<GameCardPlayer>,
    matchContext: AbstractMatchContext,
    reward: PoolMatchReward
) {
    bloc.results.prepareResults(players, matchContext, bloc.currentState.group, reward)
}
