/*
 * Holds one pool match offered for play and exposes it through MatchInput. MatchInput members not
 * taken by the constructor are fixed in the body: creatorId comes from creatorUser, creationDate
 * from poolDate, and most others are null or false. Because these are body properties, the data
 * class equals, hashCode and copy use only the constructor parameters, and copy recomputes the
 * derived values from them.
 */
package com.obledex.app.feature.poolmatches.domain.models

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.Scoring
import java.util.Date

/*
 * Represents a pool match available for play.
 *
 */
data class PlayablePoolMatch(
    override val matchId: String,
    override val round: Int = 1,
    override val gameId: String,
    override val gameVersion: String,
    val poolDate: Date, // the date when the pool match was created
    override val players: List<RemoteMatchApi.CreateMatchPlayer>,
    override val challengeId: String? = null,
    override val settings: Map<String, Any?>? = null,
    val creatorUser: User, // the user who created this pool match
    val gamePackage: GamePackage, // the gamepackage that defines the match content
    val opponentIsOnline: Boolean = false,
    val contentLanguage: Language? = null,
    val cost: Cost? = null, // the join cost
    val joinable: Boolean,
    val creatorScoring: Scoring? = null,
    val actorScoring: Scoring? = null,
    override val rewardMatch: Boolean = false
) : MatchInput {

    /**
     * Built from matchId and round, so with the default round a match m1 gets the key (m1, 1).
     */
    override val matchKey = MatchKey(matchId, round)

    override val maxRounds: Int? = null
    override val previousMatchId: String? = null
    override val groupId: String? = null
    override val groupType: GroupType? = null
    override val creatorId: String = creatorUser.userId
    override val finished: Boolean = false
    override val creationDate = poolDate
    override val language: String? = null
    override val region: Region? = null

    /**
     * True when the first listed player is not the creator. For example, players [u2, u1] with
     * creator u1 gives true. An empty player list also gives true, because the null from
     * firstOrNull never equals creatorId.
     */
    val isReverse: Boolean
        get() = players.firstOrNull()?.userId != creatorId

    /**
     * Example output: PoolMatch{g1[m1:1],creator=u1,reverse=false}.
     */
    override fun toString() = "PoolMatch{${gameId}[${matchId}:${round}],creator=${creatorUser.userId},reverse=${isReverse}}"
}
