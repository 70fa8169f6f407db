/*
 * Extracts the player connection from a playing game-card state; the declared return type allows
 * null.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.playerconnection.PlayerConnection

internal object ConnectionSelector : (GameCardState.Playing) -> PlayerConnection? {
    override fun invoke(state: GameCardState.Playing) = state.connection
}
