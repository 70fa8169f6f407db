/*
 * Defines the payload variants a chat message can carry: plain text with an optional attachment, a
 * congratulation, a match offer, a match result and a last-round notice. Every variant holds a map
 * of user references keyed by Int, and update returns a copy with only that map replaced.
 * Congratulation, MatchResult and LastRound expose their game package through WithMatchContext.
 * MatchOffer also works out its creator from its player list on first access.
 */
package com.obledex.app.chat.domain.models

import com.obledex.app.chat.model.WithMatchContext
import com.obledex.app.core.business.chat.ChatMessagePayload.Attachment
import com.obledex.app.core.business.chat.ChatMessagePayload.UserReference
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

sealed class ChatMessagePayload {
    abstract val userReferences: Map<Int, UserReference>

    /**
     * Each variant implements this as a data-class copy, so the receiver is left unchanged and the
     * caller must use the returned payload.
     */
    abstract fun update(userReferences: Map<Int, UserReference>): ChatMessagePayload

    /**
     * True only for a Text without an attachment; references are ignored, so a Text holding
     * references but no attachment still counts as empty, and every other variant is never empty.
     */
    val isEmpty: Boolean
        get() = this is Text && attachment == null

    data class Text(
        override val userReferences: Map<Int, UserReference> = emptyMap(),
        val attachment: Attachment? = null
    ) : ChatMessagePayload() {
        override fun update(userReferences: Map<Int, UserReference>) =
            copy(userReferences = userReferences)
    }

    data class Congratulation(
        override val userReferences: Map<Int, UserReference> = emptyMap(),
        val challengeId: String,
        override val gamePackage: GamePackage,
        val user: User,
        val rank: Int,
        val points: Int?
    ) : ChatMessagePayload(), WithMatchContext {
        override fun update(userReferences: Map<Int, UserReference>) =
            copy(userReferences = userReferences)
    }

    data class MatchOffer(
        override val userReferences: Map<Int, UserReference> = emptyMap(),
        val matchOfferId: String,
        val minPlayerCount: Int,
        val maxPlayerCount: Int,
        val matchOffer: MatchInput?,
        val gamePackage: GamePackage,
        val players: List<User>,
        val jewelPrice: Int? = null,
        val badge: Badge? = null
    ) : ChatMessagePayload() {

        enum class Badge {
            GameOfTheWeek, Bookmark, EloPlus
        }

        override fun update(userReferences: Map<Int, UserReference>) =
            copy(userReferences = userReferences)

        // The player whose id matches the offer's creator id, if any
        val creator: User? by lazy {
            matchOffer?.creatorId?.let { matchCreatorUserId ->
                players.firstOrNull { it.userId == matchCreatorUserId }
            }
        }

        /**
         * Replaces the generated toString with just the offer id and the match id, so an offer
         * with no matchOffer prints as MatchOffer(id,null).
         */
        override fun toString(): String {
            return "MatchOffer(${matchOfferId},${matchOffer?.matchId})"
        }
    }

    data class MatchResult(
        override val userReferences: Map<Int, UserReference> = emptyMap(),
        val matchId: String,
        val round: Int,
        val maxRounds: Int?,
        val matchCount: Int,
        val players: List<Player>,
        override val gamePackage: GamePackage
    ) : ChatMessagePayload(), WithMatchContext {

        data class Player(
            val user: User,
            val rank: Int?,
            val quit: Boolean,
            val timeout: Boolean,
            val score: Int?,
            val winCount: Int,
            val scoreSum: Int
        )

        override fun update(userReferences: Map<Int, UserReference>) =
            copy(userReferences = userReferences)
    }

    data class LastRound(
        override val userReferences: Map<Int, UserReference> = emptyMap(),
        override val gamePackage: GamePackage
    ) : ChatMessagePayload(), WithMatchContext {
        override fun update(userReferences: Map<Int, UserReference>) =
            copy(userReferences = userReferences)
    }
}
