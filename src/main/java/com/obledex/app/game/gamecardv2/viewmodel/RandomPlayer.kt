/*
 * Game card player entry holding an index, player input, color, optional rank and active flag,
 * with data class equality over all five fields.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.model.PlayerInput

data class RandomPlayer(
    override val index: Int,
    override val player: PlayerInput,
    override val color: Int,
    override val rank: Int?,
    override val isActive: Boolean,
) : GameCardPlayer {
    // Leaves out player and rank.
    override fun toString(): String =
        "RandomPlayer(index=$index, color=$color, isActive=$isActive)"
}
