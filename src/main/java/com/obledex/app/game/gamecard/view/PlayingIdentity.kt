/*
 * Identity mapping for playing states, returning the received instance unchanged.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState

internal object PlayingIdentity : (GameCardState.Playing) -> GameCardState.Playing {
    override fun invoke(state: GameCardState.Playing) = state
}
