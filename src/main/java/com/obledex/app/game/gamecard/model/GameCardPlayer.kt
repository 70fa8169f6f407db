/*
 * Holds one player's row in a game card list: the match input, the player input, its position, the
 * resolved user and the display data. Most flags read through to the player input and stay false
 * or null unless that input is a Player. The item key and the content comparison let a list tell
 * which rows moved and which changed.
 */
package com.obledex.app.game.gamecard.model

import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.core.utils.EloClock

data class GameCardPlayer(
    val match: MatchInput?,
    val actorUser: User,
    val player: PlayerInput,
    val index: Int,
    val user: User?,
    val color: Int = 0,
    val username: String,
    val avatarURL: String? = null,
    val lastMove: Move? = null,
    val onClicked: (GameCardPlayer) -> Unit,
) : Item {

    // User players are keyed by their user id, all others by their position
    override val id: ItemKey = itemKey(
        buildString {
            // For example, a user player with id u1 gets key u1, while any other player at
            // position 2 gets key 2.
            when (type) {
                PlayerType.User -> append(userId)
                else -> append(index)
            }
        }
    )

    val userId: String?
        get() = player.userId

    val type: PlayerType
        get() = player.type

    val quit: Boolean
        get() = (player as? Player)?.quit == true

    val committed: Boolean
        get() = (player as? Player)?.committed == true

    val isTimeout: Boolean
        get() = (player as? Player)?.timeout == true

    val timeoutDate: Long?
        get() = (player as? Player)?.timeoutDate?.time

    /**
     * -1 when there is no last move or the move has no creation date.
     */
    val lastMoveDate: Long
        get() = lastMove?.creationDate?.time ?: -1L

    val active: Boolean
        get() = (player as? Player)?.active == true

    /**
     * The last move, match, actor user, resolved user and click handler are not compared, so a
     * change in only those counts as the same content.
     */
    override fun isContentTheSame(other: Item): Boolean =
        other is GameCardPlayer &&
                other.userId == userId &&
                other.index == index &&
                other.type == type &&
                other.color == color &&
                other.active == active &&
                other.username == username &&
                other.avatarURL == avatarURL &&
                other.isTimeout == isTimeout &&
                other.timeoutDate == timeoutDate &&
                other.player == player

    override fun toString(): String {
        return buildString {
            append("Player{")
            append("type=").append(type.toString())
            userId?.let {
                append(",userId=").append(it)
            }
            if (active) append(",active")
            if (quit) append(",quitted")
            if (isTimeout) append(",timeout")
            timeoutDate?.let {
                // Printed as milliseconds left relative to EloClock, negative once the date has
                // passed; 10000 means ten seconds remain.
                append(",timeoutDate=").append(it - EloClock.currentTimeMillis())
            }
            append("}")
        }
    }

}
