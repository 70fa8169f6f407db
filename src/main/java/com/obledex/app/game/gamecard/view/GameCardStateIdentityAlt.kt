/*
 * Identity function over game-card states, declaring its return type explicitly instead of
 * inferring it.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState

internal object GameCardStateIdentityAlt : (GameCardState) -> GameCardState {
    override fun invoke(state: GameCardState): GameCardState = state
}
