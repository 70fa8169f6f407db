/*
 * A match-offer participant as a PlayerInput: it holds only a user ID and a join date, always
 * reports type User, and returns null for its AI level, NPC ID and wildcard ID.
 */
package com.obledex.app.core.business.game.model

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class MatchOfferPlayer(

    override val userId: String,

    val joinDate: Date,

    ) : PlayerInput {

    override fun isSamePlayer(input: PlayerInput): Boolean {
        return super.isSamePlayer(input)
    }

    override val aiLevel: Int?
        get() = null

    override val npcId: String?
        get() = null

    override val wildcardId: String?
        get() = null

    override val type: PlayerType
        get() = PlayerType.User

}
