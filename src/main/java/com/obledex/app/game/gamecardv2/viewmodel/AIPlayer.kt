/*
 * Holds a game card player's index, input, color, rank and active flag; toString leaves out the
 * player input.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.model.PlayerInput

data class AIPlayer(
    override val index: Int,
    override val player: PlayerInput,
    override val color: Int,
    override val rank: Int?,
    override val isActive: Boolean,
) : GameCardPlayer {
    override fun toString(): String = "AIPlayer(index=$index, color=$color, rank=$rank, isActive=$isActive)"
}
