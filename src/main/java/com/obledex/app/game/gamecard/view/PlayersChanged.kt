/*
 * Reports a change whenever the players list is another instance, even with equal contents.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState

internal object PlayersChanged : (GameCardState, GameCardState) -> Boolean {
    override fun invoke(s1: GameCardState, s2: GameCardState) = s1.players !== s2.players
}
