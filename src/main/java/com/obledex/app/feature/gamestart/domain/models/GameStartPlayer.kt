/*
 * Models the opponent choices as a sealed set of PlayerInput variants: a human User, a Random
 * opponent, an AI Trainer and a PoolMatch. Each variant sets its own PlayerType and fills only the
 * identity fields that fit it, leaving the rest null. Each variant builds its id from a fixed
 * prefix, so ids from different variants never collide. Cost and startable are optional on every
 * variant.
 */
package com.obledex.app.feature.gamestart.domain.models

import androidx.compose.runtime.Immutable
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.billing.domain.models.badge
import com.obledex.app.billing.domain.models.price
import com.obledex.app.core.business.friends.UserInfo
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.scoring.OpponentDifficulty
import com.obledex.app.core.business.user.NPC
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch

@Immutable
sealed class GameStartPlayer : PlayerInput {

    abstract val cost: Cost?
    abstract val startable: MatchStartable?

    abstract val id: String

    data class User(
        val user: com.obledex.app.core.business.user.User,
        val info: UserInfo,
        override val startable: MatchStartable? = null,
        val absoluteMatchCount: Int,
        val difficulty: OpponentDifficulty? = null,
        override val cost: Cost? = null,
    ) : GameStartPlayer() {

        /**
         * For example, a userId of "u1" gives "human_u1".
         */
        override val id = "human_${user.userId}"
        override val type = PlayerType.User
        override val userId: String = user.userId
        override val npcId: String? = null
        override val wildcardId: String? = null
        override val aiLevel: Int? = null

        override fun toString(): String = "$user"

        companion object
    }

    data class Random(
        override val startable: MatchStartable? = null,
        override val cost: Cost?,
    ) : GameStartPlayer() {
        /**
         * The id is constant, so every Random instance shares the same id.
         */
        override val id = "random_opponent"
        override val type = PlayerType.Random
        override val userId: String? = null
        override val npcId: String? = null
        override val wildcardId: String? = null
        override val aiLevel: Int? = null

        override fun toString(): String = "Random()"
    }

    data class Trainer(
        override val aiLevel: Int,
        override val startable: MatchStartable? = null,
        val npc: NPC? = null,
        override val npcId: String? = npc?.npcId,
        override val cost: Cost?,
    ) : GameStartPlayer() {

        /**
         * The id depends only on aiLevel, so two Trainers at the same level with different npcs
         * share an id. For example, aiLevel 3 gives "ai_3".
         */
        override val id = "ai_$aiLevel"
        override val type: PlayerType = PlayerType.AI
        override val userId: String? = null
        override val wildcardId: String? = null

        override fun toString(): String = "AI(aiLevel=$aiLevel)"
    }

    data class PoolMatch(
        val matchId: String,
        val user: com.obledex.app.core.business.user.User,
        val info: UserInfo,
        val poolMatch: PlayablePoolMatch,
        override val startable: MatchStartable? = null,
        val absoluteMatchCount: Int,
        val difficulty: OpponentDifficulty? = null,
        val isValid: Boolean = true,
        override val cost: Cost? = null,
    ) : GameStartPlayer() {

        /**
         * Both price and badge are derived once, when the object is built, and are null whenever
         * cost is null.
         */
        val price: AssetPrice? = cost?.price
        val badge: FreeOfCostBadge? = cost?.badge
        override val id = "pool_match_$matchId"
        override val type: PlayerType = PlayerType.User
        /**
         * This needs poolMatch.players to be non-empty, because first() throws on an empty list.
         * It is true only when the first player's type is Random.
         */
        val isReversedPoolMatch: Boolean = poolMatch.players.first().type == PlayerType.Random
        override val userId: String = user.userId
        override val npcId: String? = null
        override val wildcardId: String? = null
        override val aiLevel: Int? = null
    }
}
