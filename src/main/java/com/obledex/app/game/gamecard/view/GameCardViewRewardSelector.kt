/*
 * Selector that picks only the reward out of a game card state, yielding null when the state has
 * none.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.game.gamecard.bloc.GameCardState

internal object GameCardViewRewardSelector : Function1<GameCardState, PoolMatchReward?> {
    override fun invoke(model: GameCardState): PoolMatchReward? = model.reward
}
