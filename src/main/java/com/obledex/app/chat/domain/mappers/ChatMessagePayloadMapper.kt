package com.obledex.app.chat.domain.mappers

import com.obledex.app.chat.domain.models.ChatMessagePayload.MatchOffer.Badge as MatchOfferBadge
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.utils.EloClock

/**
 * challengeManager is used only to look up the game of the week for the offer badge.
 */
class ChatMessagePayloadMapper(private val challengeManager: ChallengeManager) {

    /**
     * The result can be null in every branch except Text. Congratulation also needs a non-null
     * chatPartner.
     */
    fun toDomain(
        actorUser: User, payload: ChatMessagePayload?, users: Map<String, User>,
        matchOffers: Map<String, MatchInput>, gamePackages: Map<String, GamePackage>,
        chatPartner: User?,
    ): com.obledex.app.chat.domain.models.ChatMessagePayload? = when (payload) {
        is ChatMessagePayload.MatchOffer -> mapMatchOfferPayload(
            actorUser, payload, users, matchOffers, gamePackages
        )

        is ChatMessagePayload.MatchResult -> mapMatchResultPayload(
            payload, users, gamePackages
        )

        is ChatMessagePayload.LastRound -> mapLastRoundPayload(payload, gamePackages)
        is ChatMessagePayload.Congratulation -> mapCongratulationPayload(
            payload, gamePackages, chatPartner
        )

        is ChatMessagePayload.Text -> mapTextPayload(payload)
        else -> null
    }

    /**
     * Only Text and MatchOffer are sent back. Any other domain subtype throws
     * IllegalStateException through error, so callers must not pass them. For an offer only the
     * package id goes out; the resolved offer, players and badge are dropped.
     */
    fun toRemote(payload: com.obledex.app.chat.domain.models.ChatMessagePayload): ChatMessagePayload = when (payload) {
        is com.obledex.app.chat.domain.models.ChatMessagePayload.Text -> ChatMessagePayload.Text(
            attachment = payload.attachment, userReferences = payload.userReferences,
        )

        is com.obledex.app.chat.domain.models.ChatMessagePayload.MatchOffer -> ChatMessagePayload.MatchOffer(
            matchOfferId = payload.matchOfferId,
            packageId = payload.gamePackage.id,
            minPlayerCount = payload.minPlayerCount,
            maxPlayerCount = payload.maxPlayerCount,
            userReferences = payload.userReferences
        )

        else -> error("${payload::class.java.simpleName} not supported")
    }

    private fun mapMatchOfferPayload(
        actorUser: User, payload: ChatMessagePayload.MatchOffer, users: Map<String, User>,
        matchOffers: Map<String, MatchInput>, gamePackages: Map<String, GamePackage>,
    ): com.obledex.app.chat.domain.models.ChatMessagePayload.MatchOffer? {
        // A missing offer does not drop the message: matchOffer stays null and players falls back
        // to an empty list.
        val matchOffer = matchOffers[payload.matchOfferId]
        // A missing game package drops the whole message, unlike a missing offer.
        val gamePackage = gamePackages[payload.packageId] ?: return null
        return com.obledex.app.chat.domain.models.ChatMessagePayload.MatchOffer(
            userReferences = payload.userReferences,
            matchOfferId = payload.matchOfferId,
            minPlayerCount = payload.minPlayerCount,
            maxPlayerCount = payload.maxPlayerCount,
            matchOffer = matchOffer,
            gamePackage = gamePackage,
            players = matchOffer?.players?.mapNotNull {
                // Entries without a userId are dropped, but a userId missing from users still
                // yields a deleted user, so the slot stays visible.
                when (val userId = it.userId) {
                    null -> null
                    else -> users[userId] ?: User.deleted(userId)
                }
            } ?: emptyList(),
            badge = matchOfferBadge(actorUser, gamePackage)
        )
    }

    /**
     * Branch order sets priority and the first match wins. A package that is both bookmarked and
     * in preview gets Bookmark. A bookmarked game of the week gets GameOfTheWeek.
     */
    fun matchOfferBadge(actorUser: User, gamePackage: GamePackage): MatchOfferBadge? = when {
        gamePackage.id == challengeManager.gameOfTheWeek()?.gameId -> MatchOfferBadge.GameOfTheWeek
        actorUser.isGameBookmarked(gamePackage.id) -> MatchOfferBadge.Bookmark
        // Preview status is checked against the current EloClock time, so the same package can get
        // a different badge on a later call.
        gamePackage.isPreview(EloClock.currentTimeMillis()) -> MatchOfferBadge.EloPlus
        else -> null
    }

    private fun mapMatchResultPayload(
        payload: ChatMessagePayload.MatchResult, users: Map<String, User>,
        gamePackages: Map<String, GamePackage>,
    ): com.obledex.app.chat.domain.models.ChatMessagePayload.MatchResult? {
        // The result is dropped when the package for gameId is unknown. Unknown users do not drop
        // it.
        val gamePackage = gamePackages[payload.gameId] ?: return null
        return com.obledex.app.chat.domain.models.ChatMessagePayload.MatchResult(
            userReferences = payload.userReferences,
            matchId = payload.matchId,
            round = payload.round,
            maxRounds = payload.maxRounds,
            matchCount = payload.matchCount,
            players = payload.players.map {
                // Unknown users map to a deleted user, so the player list keeps the payload's length
                // and order.
                com.obledex.app.chat.domain.models.ChatMessagePayload.MatchResult.Player(
                    user = users[it.userId] ?: User.deleted(it.userId),
                    rank = it.rank,
                    quit = it.quit,
                    timeout = it.timeout,
                    score = it.score,
                    winCount = it.winCount,
                    scoreSum = it.scoreSum
                )
            },
            gamePackage = gamePackage
        )
    }

    private fun mapLastRoundPayload(
        payload: ChatMessagePayload.LastRound, gamePackages: Map<String, GamePackage>
    ): com.obledex.app.chat.domain.models.ChatMessagePayload.LastRound? {
        // As with the other package-based payloads, an unknown gamePackageId drops the message.
        val gamePackage = gamePackages[payload.gamePackageId] ?: return null
        return com.obledex.app.chat.domain.models.ChatMessagePayload.LastRound(
            userReferences = payload.userReferences, gamePackage = gamePackage
        )
    }

    private fun mapCongratulationPayload(
        payload: ChatMessagePayload.Congratulation, gamePackages: Map<String, GamePackage>,
        chatPartner: User?,
    ): com.obledex.app.chat.domain.models.ChatMessagePayload.Congratulation? {
        val gamePackage = gamePackages[payload.gamePackageId] ?: return null
        // The chat partner becomes the congratulated user, so without one the message cannot be
        // built. The package is checked first, but both checks simply return null.
        if (chatPartner == null) return null
        return com.obledex.app.chat.domain.models.ChatMessagePayload.Congratulation(
            userReferences = payload.userReferences,
            challengeId = payload.challengeId,
            gamePackage = gamePackage,
            user = chatPartner,
            rank = payload.rank,
            points = payload.points
        )
    }

    private fun mapTextPayload(payload: ChatMessagePayload) =
        com.obledex.app.chat.domain.models.ChatMessagePayload.Text(
            userReferences = payload.userReferences,
            attachment = (payload as? ChatMessagePayload.Text)?.attachment
        )

}
