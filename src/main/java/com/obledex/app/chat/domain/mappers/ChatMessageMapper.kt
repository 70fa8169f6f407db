/*
 * Converts core chat messages into domain ChatMessage models, resolving everything they refer to
 * in a few batched lookups. invoke first decodes each message's payload and context, keyed by
 * messageId. It then resolves match offers (unless the caller passes them in), collects every user
 * id that is needed and fetches those users in one call, and loads all referenced game packages in
 * one call. Each message is then built from these lookups, with payload conversion handed to
 * mapPayload. Welcome messages may be dropped at this step.
 */
package com.obledex.app.chat.domain.mappers

import com.obledex.app.chat.domain.Linkify
import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.core.business.chat.ChatContext
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.chat.contextOrNull
import com.obledex.app.core.business.chat.payloadOrNull
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.business.user.isTeam
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toMap
import kotlinx.coroutines.flow.first

import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class ChatMessageMapper(
    private val jsonUtils: JsonUtils,
    private val userManager: UserManager,
    private val gamePackageManager: GamePackageRepository,
    private val matchOfferManager: MatchOfferManager,
    private val matchManager: MatchManager,
    val mapPayload: ChatMessagePayloadMapper,
) {

    /**
     * Output keeps input order, minus skipped Welcome messages. A non-null map replaces the
     * match-offer lookup. linksAllowed is passed to Linkify.findLinks, and when it is zero, links
     * are only searched for team senders.
     */
    suspend operator fun invoke(
        messages: Collection<com.obledex.app.core.business.chat.ChatMessage>,
        map: Map<String, MatchInput>? = null,
        linksAllowed: Int = 0
    ): List<ChatMessage> {
        // Messages whose payload or context can't be decoded get no entry, so the later
        // payloads[id] or contexts[id] lookups yield null for them.
        val payloads = messages.mapNotNull { it.payloadOrNull(jsonUtils)?.let { p -> it.messageId to p } }
            .toMap()
        val contexts = messages.mapNotNull { it.contextOrNull(jsonUtils)?.let { p -> it.messageId to p } }
            .toMap()

        // With caller-supplied matches, neither the offer flow nor the active matches are read.
        val matches = map ?: matchOffers(payloads.values)

        val actor = userManager.actorUser()
        // The actor's id is needed so each direct chat can name the partner on the other side.
        val userIds = userIds(actor.userId, messages, payloads.values, matches)
        val users = userManager.usersByUserId(userIds).toMap { it.userId }

        val gamePackages = gamePackages(payloads.values, contexts.values)

        val now = EloClock.currentTimeMillis()
        // A sender id with no fetched user becomes a deleted placeholder, which then fails the
        // Welcome check. A message with no sender id has a null sender.
        return messages.mapNotNull { message ->
            val user = message.senderUserId?.let { users[it] ?: User.deleted(it) }
            // Welcome messages are only shown for a day and only while the sender is an active user
            if (message.type == MessageType.Welcome && ((now - message.sentTime.time).toDuration(DurationUnit.MILLISECONDS) >= 24.toDuration(DurationUnit.HOURS) || user == null || user.isDeleted || user.isSuspended(now))) {
                // Example: a Welcome sent 25 hours before now gives a duration of at least 24
                // hours, so it is skipped even from an active sender.
                return@mapNotNull null
            }
            // links are null when linksAllowed is 0 and the sender is not team, including when
            // there is no sender. Otherwise Linkify scans the raw text, while the text field holds
            // trimmedText.
            ChatMessage(
                chatId = message.chatId,
                messageId = message.messageId,
                context = mapContext(contextOrNull = contexts[message.messageId], gamePackages),
                sender = user,
                text = message.trimmedText,
                payload = mapPayload.toDomain(
                    actorUser = actor,
                    payload = payloads[message.messageId],
                    users = users,
                    matchOffers = matches,
                    gamePackages = gamePackages,
                    chatPartner = (message.chatId as? ChatId.Direct)?.oneOnOneChatPartner(actor.userId)?.let { users[it] }
                ),
                reactions = message.reactions,
                links = if (linksAllowed == 0 && !user?.role.isTeam) null else Linkify.findLinks(message.text, linksAllowed),
                sentTime = message.sentTime,
                fedTime = message.fedTime,
                updateTime = message.updateTime,
                deletionDate = message.deletionDate,
                type = message.type
            )
        }
    }

    /**
     * Only Match contexts survive, and only when their package was loaded. Any other context, or a
     * package id missing from gamePackages, maps to null.
     */
    private fun mapContext(
        contextOrNull: ChatContext?,
        gamePackages: Map<String, GamePackage>
    ): com.obledex.app.chat.domain.models.ChatContext? {
        return when (contextOrNull) {
            is ChatContext.Match -> gamePackages[contextOrNull.packageId]?.let { gp ->
                com.obledex.app.chat.domain.models.ChatContext.Match(
                    matchId = contextOrNull.matchId,
                    round = contextOrNull.round,
                    gamePackage = gp
                )
            }

            else -> null
        }
    }

    /**
     * Returns a set so each user is fetched once: senders, the actor's partner in each direct
     * chat, players of resolved match offers, and players named in match results. An offer absent
     * from matches adds no ids.
     */
    private fun userIds(
        actorUserId: String,
        initialMessages: Collection<com.obledex.app.core.business.chat.ChatMessage>,
        payloads: Collection<ChatMessagePayload>,
        matches: Map<String, MatchInput>
    ): MutableSet<String> {
        val ids = initialMessages.mapNotNull { it.senderUserId }.toMutableSet()

        initialMessages
            .mapNotNull { it.chatId as? ChatId.Direct }
            .forEach { directChat -> directChat.oneOnOneChatPartner(actorUserId)?.let { ids += it } }

        payloads.forEach { payload ->
            when (payload) {
                is ChatMessagePayload.MatchOffer -> {
                    matches[payload.matchOfferId]
                        ?.playerUserIds
                        ?.let(ids::addAll)
                }

                is ChatMessagePayload.MatchResult -> ids += payload.players.map { playerScore -> playerScore.userId }
                else -> { }
            }
        }

        return ids
    }

    /**
     * Package ids come from four payload kinds (MatchResult supplies its gameId) and from Match
     * contexts. The two sets are unioned so each package is requested once in a single repository
     * call.
     */
    private suspend fun gamePackages(
        payloads: Collection<ChatMessagePayload>,
        contexts: Collection<ChatContext>
    ): Map<String, GamePackage> {
        val packageIdsFromPayload = payloads.mapNotNullTo(HashSet()) { payload ->
            when (payload) {
                is ChatMessagePayload.MatchOffer -> payload.packageId
                is ChatMessagePayload.MatchResult -> payload.gameId
                is ChatMessagePayload.LastRound -> payload.gamePackageId
                is ChatMessagePayload.Congratulation -> payload.gamePackageId
                else -> null
            }
        }
        val packageIdsFromContext = contexts.mapNotNullTo(HashSet()) { (it as? ChatContext.Match)?.packageId }
        val packageIds = packageIdsFromPayload + packageIdsFromContext

        return gamePackageManager.gamePackages(packageIds).toMap { it.id }
    }

    /**
     * Takes only the first emission of the offer flow, then adds active matches whose matchId
     * equals an offer id found in the payloads. On a key clash the active match wins, since it is
     * on the right side of the map plus.
     */
    private suspend fun matchOffers(payloads: Collection<ChatMessagePayload>): Map<String, MatchInput> {
        val matchOfferIds = payloads
            .filterIsInstance<ChatMessagePayload.MatchOffer>()
            .map { it.matchOfferId }

        return matchOfferManager.matchOffers().first() +
            matchManager.activeMatches.value.filter { match -> match.matchId in matchOfferIds }.associateBy { it.matchId }
    }
}
