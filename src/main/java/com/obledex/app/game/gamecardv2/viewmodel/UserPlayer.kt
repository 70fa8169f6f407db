/*
 * A game-card player tied to a User, optionally marked as the actor, whose id is read through from
 * that user; toString prints the user id rather than the player input or whole user.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.user.User

data class UserPlayer(
    override val index: Int,
    override val player: PlayerInput,
    override val color: Int = 0,
    override val rank: Int? = null,
    override val isActive: Boolean = false,
    val user: User,
    val isActor: Boolean = false,
) : GameCardPlayer {
    val userId: String get() = user.userId

    override fun toString(): String {
        return "UserPlayer(index=$index, color=$color, rank=$rank, isActive=$isActive, userId=${user.userId})"
    }

}
