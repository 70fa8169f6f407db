/*
 * Identity selector that passes each game card state through unchanged.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState

internal object GameCardViewStateSelector : Function1<GameCardState, GameCardState> {
    override fun invoke(model: GameCardState): GameCardState = model
}
