/*
 * Holds one pool-based match as a Moshi-serialisable MatchInput. The constructor carries the
 * matched game, round, players and optional locale and settings. Match creation time and creator
 * are derived from poolDate and from the player list. Key lookups fall back to the MatchInput
 * defaults.
 */
package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchPlayer
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.Region
import com.squareup.moshi.JsonClass
import org.threeten.bp.Instant
import java.util.Date

@JsonClass(generateAdapter = true)
data class PoolMatch(
    override val matchId: String,
    override val round: Int,
    override val gameId: String,
    override val gameVersion: String,
    val poolDate: Date,
    override val players: List<CreateMatchPlayer>,
    override val challengeId: String?,
    override val language: String? = null,
    override val region: Region? = null,
    override val settings: Map<String, Any?>? = null,
    val opponentIsOnline: Boolean = false,
    override val rewardMatch: Boolean = false
) : MatchInput {

    /**
     * These are declared in the body, so the data class equals, hashCode, copy and component
     * functions ignore them, and only this class can set them.
     */
    override var groupId: String? = null
        private set
    override var groupType: GroupType? = null
        private set
    override var maxRounds: Int? = null
        private set
    override var previousMatchId: String? = null
        private set
    override var finished: Boolean = false
        private set

    /**
     * Creation time is the pool date itself, so the two always agree.
     */
    override val creationDate: Date
        get() = poolDate

    override val groupKey: Group.Key?
        get() = super.groupKey

    override val matchKey: MatchKey
        get() = super.matchKey

    // The creator is the first player that has a user id
    override val creatorId: String?
        get() = players.firstOrNull { it.userId != null }?.userId

    /**
     * Builds a compact summary, e.g. {match=m1:2[g1],creator=u7,poolDate=1970-01-01T00:00:00Z};
     * the creator and challengeId parts are left out when null.
     */
    override fun toString(): String {
        return StringBuilder().apply {
            append("{match=")
            append(matchId)
            append(":")
            append(round)
            append("[")
            append(gameId)
            append("]")
            players.firstOrNull { it.userId != null }?.userId?.let { creator ->
                append(",creator=")
                append(creator)
            }
            challengeId?.let { challengeId ->
                append(",challengeId=")
                append(challengeId)
            }
            append(",poolDate=")
            append(Instant.ofEpochMilli(poolDate.time).toString())
        }.toString()
    }
}
