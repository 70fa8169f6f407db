/*
 * Holds an offer for players to join a match. Through MatchInput it appears as a first-round match
 * with no challenge, version or previous match, and the offer id serves as its match id.
 */
package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.Region
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class MatchOffer(
        val matchOfferId: String,
        override val gameId: String,
        override val groupId: String?,
        override val groupType: GroupType? = null,
        override val maxRounds: Int? = null,
        val minPlayerCount: Int,
        val maxPlayerCount: Int,
        override val creatorId: String,
        override val creationDate: Date,
        val updateDate: Date,
        override val settings: Map<String, Any?>?,
        override val players: List<MatchOfferPlayer>,
        val started: Boolean = false,
        override val finished: Boolean = false,
        override val language: String? = null,
        override val region: Region? = null
) : MatchInput {
    override val matchId: String get() = matchOfferId

    val isActive get() = !started && !finished

    /**
     * With minPlayerCount 2, an active offer with two players is startable, but one with a single
     * player is not.
     */
    val isStartable get() = isActive && players.size >= minPlayerCount

    override val challengeId: String? get() = null
    override val gameVersion: String? get() = null
    override val previousMatchId: String? get() = null
    override var rewardMatch = false
        private set
    /**
     * Every offer reports round 1, which matches MatchKey's default round.
     */
    override val round: Int get() = 1
}
