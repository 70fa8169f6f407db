/*
 * Holds one round of a game match as an immutable record that Moshi can map from JSON, and
 * implements MatchInput so interface-based code can read it. Rounds are chained through
 * previousMatchId and nextMatchId, and matchId plus round form the key. toString gives a one-line
 * summary for diagnostics.
 */
package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.Region
import com.squareup.moshi.JsonClass
import java.util.Date
import org.threeten.bp.Instant

@JsonClass(generateAdapter = true)
data class Match(
    override val matchId: String,
    override val round: Int,
    override val maxRounds: Int? = null,
    override val previousMatchId: String? = null,
    val nextMatchId: String? = null,
    override val creationDate: Date,
    val lastMoveDate: Date? = null,
    val poolMatch: Boolean = false,
    val matchOffer: Boolean = false,
    val updateDate: Date = Date(),

    override val gameId: String,
    override val gameVersion: String,
    override val challengeId: String? = null,
    val tournamentId: String? = null,
    val puzzleId: String? = null,
    override val groupId: String? = null,
    override val groupType: GroupType? = null,
    override val settings: Map<String, Any>? = null,
    override val finished: Boolean = false,
    override val creatorId: String? = null,
    override val players: List<Player> = emptyList(),
    override val language: String? = null,
    override val region: Region? = null,
    val moves: List<Move>? = null,
    val moveCount: Int = 0,
    val acknowledgement: Acknowledgement? = null,

    val rematchSettings: Map<String, Any>? = null,
    val waitingForBackendMove: Boolean = false,
    override val rewardMatch: Boolean = false,
) : MatchInput {
    /**
     * Computed once at construction, not on each read as the interface default is. Because it is
     * declared in the body, it is left out of equals, hashCode and the copy parameters, but copy
     * still rebuilds it from the new matchId and round.
     */
    override val matchKey = MatchKey(matchId, round)
    /**
     * Reuses the interface default, so the key is rebuilt from groupId and groupType on each
     * access and is null without a groupId.
     */
    override val groupKey: Group.Key? get() = super<MatchInput>.groupKey

    val shortName: String get() = "$gameId[$matchId:$round]"

    override fun toString() = buildString {
        append(gameId).append("[").append(matchId).append(":").append(round).append("]")
        append("{")
        // A separator goes before players only after a link was written, e.g.
        // "{prevMatchId=a,nextMatchId=b,players=..." versus "{players=...".
        var hadMatchId = false
        previousMatchId?.let { append("prevMatchId").append("=").append(it); hadMatchId = true }
        nextMatchId?.let {
            if (hadMatchId) {
                append(",")
            }
            append("nextMatchId").append("=").append(it)
            hadMatchId = true
        }
        if (hadMatchId) {
            append(",")
        }
        append("players").append("=").append(players.joinToString())
        // Shows the stored count next to the loaded list size, with 0 when moves is null, e.g.
        // "moveCount=5/3".
        append(",").append("moveCount").append("=")
            .append(moveCount).append("/").append(moves?.size ?: 0)
        if (finished) append(",").append("isFinished")
        acknowledgement?.let {
            append(",").append("ack").append(if (hasUnseenMoves) "(unseen)" else "").append("=")
                .append(it)
        }
        // Instant prints ISO-8601 in UTC, so the output does not depend on the device time zone.
        append(",").append("updateDate").append("=").append(Instant.ofEpochMilli(updateDate.time).toString())
        lastMoveDate?.let {
            append(",").append("lastMoveDate").append("=").append(Instant.ofEpochMilli(it.time).toString())
        }
        append("}")
    }

    companion object {
        const val ELO_SERIES_LENGTH = "elo_seriesLength"
    }
}
