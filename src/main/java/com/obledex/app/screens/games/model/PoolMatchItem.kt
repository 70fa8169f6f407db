/*
 * Represents one open pool match as a list row that also serves as a MatchInput. Most match fields
 * come straight from the constructor, and several are fixed constants. Game id and version come
 * from gamePackage, creator id from creatorUser, and creation date from poolDate. The row key
 * depends only on matchId and round. Content comparison looks only at state, online status,
 * last-online time, premium flag and reward, so changes to those fields update the same row.
 */
package com.obledex.app.screens.games.model

import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.utils.EloClock
import java.util.Date

data class PoolMatchItem(
    override val matchId: String,
    override val round: Int = 1,
    override val challengeId: String? = null,
    override val players: List<PlayerInput> = emptyList(),
    override val language: String? = null,
    override val region: Region? = null,
    override val settings: Map<String, Any>? = null,
    override val rewardMatch: Boolean = false,
    val poolDate: Date = Date(),
    val gamePackage: GamePackage,
    val actorUser: User,
    val creatorUser: User,
    val creatorTitle: Title? = null,
    val actorScoring: Scoring? = null,
    val creatorScoring: Scoring? = null,
    val opponentIsOnline: Boolean = false,
    val lastOnlineDate: Long? = null,
    val state: State = State.Available(EloClock.currentTimeMillis()),
    val isPremium: Boolean = false,

    val reward: PoolMatchReward? = null

) : MatchInput, Item {

    /**
     * Each state records the time it was entered, and toString prints only the subclass name, so
     * timestamps never reach logs.
     */
    sealed class State {
        abstract val timestamp: Long

        data class Available(override val timestamp: Long) : State()

        data class Busy(override val timestamp: Long) : State()

        data class Joined(override val timestamp: Long) : State()

        data class Assigned(override val timestamp: Long) : State()

        data class Dummy(override val timestamp: Long) : State()

        override fun toString(): String = javaClass.simpleName
    }

    /**
     * This is computed once per instance, so a copy with a new matchId or round gets a new key.
     */
    override val matchKey = MatchKey(matchId, round)
    override val groupId: String? = null
    override val groupType: GroupType? = null

    override val gameId: String
        get() = gamePackage.id

    override val gameVersion: String
        get() = gamePackage.version

    override val creatorId: String
        get() = creatorUser.userId

    override val maxRounds: Int? = null
    override val finished = false
    override val previousMatchId: String? = null
    override val creationDate: Date
        get() = poolDate

    /**
     * The braces are literal text around the interpolated matchKey, which keeps ids for different
     * rounds of one match distinct.
     */
    override val id: ItemKey = itemKey("pool_match{$matchKey}")

    /**
     * State equality includes timestamps, so Available(1) versus Available(2) counts as changed
     * content. Fields such as players or creatorTitle are not compared.
     */
    override fun isContentTheSame(other: Item): Boolean {
        return other is PoolMatchItem &&
                state == other.state &&
                opponentIsOnline == other.opponentIsOnline &&
                lastOnlineDate == other.lastOnlineDate &&
                isPremium == other.isPremium &&
                reward == other.reward
    }

    /**
     * Uses only the state class name, matching State.toString.
     */
    override fun toString(): String {
        return "(match=$gameId[$matchId],creator=$creatorId,state=${state.javaClass.simpleName})"
    }
}
