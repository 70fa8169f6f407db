package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

/**
 * Bridge compatible version of Player
 */
@JsonClass(generateAdapter = true)
data class OutgoingPlayer(
    val index: Int,

    // Whether this player is active
    val active: Boolean = false,

    // Player's color, if any
    val color: String? = null,

    // Whether the player has quit
    val quit: Boolean = false,

    // Whether the player has committed
    val committed: Boolean = false,

    // Final rank, if any
    val rank: Int? = null,

    // Score, if any
    val score: Int? = null,

    // Move types valid for this player
    val validMoveTypes: List<String> = emptyList(),
) {
    /**
     * Lists index, then only the set flags in fixed order; e.g. index 2, committed and active
     * gives "{2,committed,active}". Color, rank, score and move types are omitted.
     */
    override fun toString(): String =
        StringBuilder("{").also { builder ->
            builder.append(index)
            if (committed) builder.append(",committed")
            if (active) builder.append(",active")
            if (quit) builder.append(",quit")
        }.append("}").toString()
}
