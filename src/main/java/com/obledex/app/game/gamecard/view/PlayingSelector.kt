/*
 * Selects the whole playing state, passing the same instance through untouched.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState

internal object PlayingSelector : (GameCardState.Playing) -> GameCardState.Playing {
    override fun invoke(state: GameCardState.Playing) = state
}
