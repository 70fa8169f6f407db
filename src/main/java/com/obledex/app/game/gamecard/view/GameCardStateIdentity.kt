/*
 * Returns the given game-card state unchanged, as an identity mapping function.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState

internal object GameCardStateIdentity : (GameCardState) -> GameCardState {
    override fun invoke(state: GameCardState) = state
}
