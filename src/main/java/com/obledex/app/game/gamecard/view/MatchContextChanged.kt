/*
 * Reports a change when two states hold different match-context instances.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState

internal object MatchContextChanged : (GameCardState, GameCardState) -> Boolean {
    /**
     * !== compares references, so an equal but separate copy still counts as changed.
     */
    override fun invoke(s1: GameCardState, s2: GameCardState) = s1.matchContext !== s2.matchContext
}
