/*
 * Describes who takes part in a match (a type plus optional user, AI level, wildcard or npc ids)
 * and how to tell whether two such inputs mean the same participant. Companion helpers build ready
 * inputs for a random opponent, a given user, a trainer drawn from a game package, or a wildcard.
 */
package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.gamepackage.GamePackage

interface PlayerInput {
    val type: PlayerType
    val userId: String?
    val aiLevel: Int?
    val wildcardId: String?
    val npcId: String?

    fun isSamePlayer(other: PlayerInput): Boolean {
        if (other.type != type) {
            return false
        }
        // Only AI compares aiLevel and only User compares userId; any other type matches on type
        // alone, so two Wildcard inputs with different wildcardId count as the same player.
        return when (type) {
            PlayerType.AI -> aiLevel == other.aiLevel
            PlayerType.User -> userId == other.userId
            else -> true
        }
    }

    companion object {
        /**
         * One shared instance with every id left null.
         */
        val randomOpponent: PlayerInput = object : PlayerInput {
            override val type: PlayerType = PlayerType.Random

            override val userId: String? = null
            override val aiLevel: Int? = null
            override val wildcardId: String? = null
            override val npcId: String? = null
        }

        fun user(userId: String) = RemoteMatchApi.CreateMatchPlayer(
            type = PlayerType.User,
            userId = userId,
        )

        fun trainer(gamePackage: GamePackage): PlayerInput? {
            // An empty list is treated like null, so aiLevels[0] cannot fail; [3, 5] gives AI
            // level 3, [] gives null.
            val aiLevels = gamePackage.aiLevels?.takeIf { it.isNotEmpty() }
            return if(aiLevels != null) {
                RemoteMatchApi.CreateMatchPlayer(
                    type = PlayerType.AI,
                    aiLevel = aiLevels[0],
                )
            } else {
                null
            }
        }

        fun wildcard(wildcardId: String) = object : PlayerInput {
            override val type: PlayerType = PlayerType.Wildcard
            override val userId: String? = null
            override val wildcardId: String = wildcardId
            override val aiLevel: Int? = null
            override val npcId: String? = null
        }
    }
}
