/*
 * True when the match context or the actor user is a different instance between states.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState

internal object MatchContextOrActorChanged : (GameCardState, GameCardState) -> Boolean {
    override fun invoke(s1: GameCardState, s2: GameCardState) =
        s1.matchContext !== s2.matchContext || s1.actorUser !== s2.actorUser
}
