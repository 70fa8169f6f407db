/*
 * Sealed contract for game card players; AIPlayer implements it, and rank may be null.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.model.PlayerInput

sealed interface GameCardPlayer {
    val index: Int

    val player: PlayerInput
    val color: Int

    val rank: Int?
    val isActive: Boolean
}
