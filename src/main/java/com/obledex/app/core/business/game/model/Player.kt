package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.game.RemoteMatchApi
import com.squareup.moshi.JsonClass

import java.util.Date

/**
 * A player taking part in a match.
 */
@JsonClass(generateAdapter = true)
data class Player(
    /**
     * An integer value which identifies each player within the match.
     */
    val index: Int,
    /**
     * Whether the match is waiting for this player to move.
     */
    val active: Boolean = false,
    /**
     * A string value identifying the color of this player.
     */
    val color: String? = null,
    /**
     * This field specifies whether the player quit the match.
     */
    val quit: Boolean = false,
    /**
     * This field specifies whether the player has committed their last move.
     */
    val committed: Boolean = false,
    val rank: Int? = null,
    /**
     * The player's score in the match.
     */
    val score: Number? = null,
    /**
     * The move types that are currently valid for this player.
     */
    val validMoveTypes: List<String> = emptyList(),
    override val type: PlayerType,
    override val userId: String? = null,
    override val aiLevel: Int? = null,
    override val wildcardId: String? = null,
    override val npcId: String? = null,

    /**
     * This field is true when a player has accepted to join a challenge.
     */
    val joined: Boolean? = null,

    val timeout: Boolean = false,
    val timeoutDate: Date? = null,

    val timeoutInterval: Int? = null,

    /**
     * The animation name to display when this player joins a matchmaking
     */
    val greetingAnimation: String? = null,

    val quitReason: RemoteMatchApi.QuitReason? = null,

    val lastMoveDate: Date? = null,

    val jewelPrice: Int? = null,
) : PlayerInput {

    /**
     * Compact debug form showing the index, the user id and only the flags or values that are set;
     * color, move types and timeout fields are left out. For example, an active User at index 2
     * with userId "u1" and score 10 prints as "User{2,u1,active,score=10}".
     */
    override fun toString(): String {
        return StringBuilder().apply {
            append("${type.name}{")
            append(index)
            // Null fields and false flags are skipped, so the text never contains "null" or
            // "false".
            if (userId != null) {
                append(",")
                append(userId)
            }
            if (committed) {
                append(",committed")
            }
            if (active) {
                append(",active")
            }
            if (quit) {
                append(",quit")
            }
            if (score != null) {
                append(",score=")
                append(score)
            }
            if (rank != null) {
                append(",rank=")
                append(rank)
            }
            // Printed with the Date's own toString, so the text depends on the default time zone.
            if (lastMoveDate != null) {
                append(",lastMoveDate=")
                append(lastMoveDate)
            }
            append("}")
        }.toString()
    }
}
