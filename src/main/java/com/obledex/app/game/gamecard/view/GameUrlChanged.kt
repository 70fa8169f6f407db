/*
 * Reports whether two playing states carry different game URLs in their files.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.bloc.GameCardState

internal object GameUrlChanged : (GameCardState.Playing, GameCardState.Playing) -> Boolean {
    /**
     * != compares by value, so two equal URL strings count as unchanged.
     */
    override fun invoke(s1: GameCardState.Playing, s2: GameCardState.Playing) = s1.files.gameUrl != s2.files.gameUrl
}
