/*
 * Builds the list of group rows from a user's groups, their chats and the active matches and match
 * offers. It first keeps one usable last message per group chat, then loads two things in
 * parallel: the users needed for senders, avatars and inviters, and the game packages and match
 * offers attached to those messages. Both results are awaited before any row is built. Each group
 * is then turned into a GroupItem that carries its last message, sender, avatars, attached offer
 * or package, a disabled flag and a sort timestamp.
 */
package com.obledex.app.feature.groups.ui.mappers

import com.obledex.app.core.application.AppConfiguration
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.PublicGroupStartDate
import com.obledex.app.core.business.chat.payloadOrNull
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.groups.domain.models.GroupItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first

class GroupsContentMapper(
    private val userManager: UserManager,
    private val jsonUtils: JsonUtils,
    private val matchOfferManager: MatchOfferManager,
    private val gamePackageManager: GamePackageRepository,
    private val groupManager: GroupManager,
    private val configManager: ConfigManager,
) {

    /**
     * Must be called with a scope that stays alive until it returns, because both lookups run as
     * async children of that scope and are awaited here. A failure in either lookup surfaces at
     * its await.
     */
    suspend operator fun invoke(
        coroutineScope: CoroutineScope,
        actorUser: User,
        groups: Map<Group.Key, Group>,
        chats: Map<ChatId.Group, Chat>,
        activeMatches: Map<String, Match>,
        activeMatchOffers: Map<String, MatchOffer>
    ): List<GroupItem> {
        val actorUserId = actorUser.userId

        // Messages are keyed by their chatId, so if two chats yield the same chatId only the last
        // one is kept. The filter drops messages whose chat is not a group chat, and messages
        // whose group is absent from the groups map.
        val lastMessages = chats
            .values
            .mapNotNull { it.lastMessage }
            .associateBy { it.chatId }
            .filterValues { message ->
                val chatId = message.chatId

                if (chatId !is ChatId.Group) return@filterValues false

                val group = groups[chatId.key] ?: return@filterValues false

                // Public groups ignore messages fed before the group's start date
                if (group.type == GroupType.Public) {
                    // A message with no fed time is compared as 0, so it is dropped whenever the
                    // group's start date is above zero.
                    val fedTime = message.fedTime?.time ?: 0L
                    val startDate = PublicGroupStartDate(group.groupId)

                    if (fedTime < startDate) return@filterValues false
                }

                return@filterValues true
            }


        // A set of user ids. It hides messages from blacklisted senders here, in the offer lookup
        // and again in createGroupItem.
        val blackList = groupManager.blacklist(actorUserId)

        // Users to load: for each group without a kept last message from a sender outside the
        // blacklist, up to three non-invitee members for avatars plus whoever invited the actor;
        // then the sender of every kept last message. The set removes duplicates.
        val usersNeeded = groups.values
            .asSequence()
            .filterNot { group ->
                lastMessages[ChatId.Group(group.key)]
                    ?.let { !blackList.contains(it.senderUserId) } == true
            }
            .flatMap {
                // A missing inviter adds null to the sequence, and the filterNotNull below removes
                // it.
                it.members
                    .filterNot { member -> member.role == MemberRole.Invitee }
                    .limit(3)
                    .map { member -> member.userId }
                    .plus(
                        it.members
                            .firstOrNull { member -> member.userId == actorUserId }
                            ?.attributes
                            ?.invitedByUser
                    )
            }
            .plus(lastMessages.values.map { it.senderUserId })
            .filterNotNull()
            .toSet()

        // This call and the next start together, so loading users overlaps with loading packages
        // and offers.
        val usersDeferred = coroutineScope.async {
            userManager
                .usersByUserId(usersNeeded)
                .toMap { it.userId }
        }

        val matchOffersAndGamePackagesDeferred = coroutineScope.async {
            matchOffersAndGamePackages(lastMessages.values, activeMatches, activeMatchOffers, blackList)
        }

        val users = usersDeferred.await()

        val (gamePackages, matchOffers) = matchOffersAndGamePackagesDeferred.await()

        // Entries are keyed by chatId, so a later entry for the same chat replaces an earlier one.
        val noChatTillDates = configManager.appConfiguration.noChatTillDates.associateBy { it.chatId }


        // Produces one item per group in the map's iteration order; no sorting is done here.
        return groups
            .asSequence()
            .map {
                createGroupItem(
                    actorUser,
                    it.value,
                    chats,
                    lastMessages,
                    matchOffers,
                    gamePackages,
                    blackList,
                    users,
                    noChatTillDates
                )
            }
            .toList()
    }

    /**
     * Returns two maps, both keyed by message id: message id to game package, and message id to
     * match input. Only the kept last messages are examined, so each map has at most one entry per
     * group.
     */
    private suspend fun matchOffersAndGamePackages(
        chatMessages: Collection<ChatMessage>,
        activeMatches: Map<String, Match>,
        activeMatchOffers: Map<String, MatchOffer>,
        blackList: Set<String>

    ): Pair<Map<String, GamePackage>, Map<String, MatchInput>> {
        val missingMatchOffers = mutableSetOf<String>()
        val packageIds = mutableSetOf<String>()
        val existingMatchOffers = mutableMapOf<String, MatchInput>()
        val matchOfferImplementationsById = mutableMapOf<String, String>()
        val packageIdsByMessageId = mutableMapOf<String, String>()

        // Only messages with blank text from senders outside the blacklist are parsed for a
        // payload. Other payload types are ignored.
        chatMessages.forEach { message ->
            if (message.text.isNotBlank() || blackList.contains(message.senderUserId)) return@forEach

            when (val payload = message.payloadOrNull(jsonUtils)) {
                is ChatMessagePayload.MatchResult -> {
                    // For a match result, the gameId serves as the package id to look up.
                    packageIds += payload.gameId
                    packageIdsByMessageId[message.messageId] = payload.gameId
                }

                is ChatMessagePayload.MatchOffer -> {
                    packageIds += payload.packageId
                    packageIdsByMessageId[message.messageId] = payload.packageId

                    // Lookup order is active matches first, then active match offers. An id found
                    // in neither goes into missingMatchOffers.
                    activeMatches[payload.matchOfferId]?.let {
                        existingMatchOffers[payload.matchOfferId] = it
                    } ?: activeMatchOffers[payload.matchOfferId]?.let {
                        existingMatchOffers[payload.matchOfferId] = it
                    } ?: kotlin.run {
                        missingMatchOffers += payload.matchOfferId
                    }

                    // The message-to-offer link is recorded even when no offer was found yet. The
                    // later lookup in matchOffersById decides whether it ends up in the result.
                    matchOfferImplementationsById[message.messageId] = payload.matchOfferId
                }
                else -> {
                }
            }
        }

        // All package ids are fetched in one batch call.
        val gamePackagesById = gamePackageManager
            .gamePackages(packageIds)
            .associateBy { it.id }

        // With map plus, the right side wins on duplicate keys, so offers from the manager's first
        // emission replace active ones with the same id. first() suspends until the flow emits.
        val matchOffersById = existingMatchOffers + matchOfferManager
                .matchOffers()
                .first()

        // A message whose package is not returned by the repository is left out rather than mapped
        // to null.
        val gamePackages = packageIdsByMessageId
            .mapNotNull { (messageId, implementationId) ->
                gamePackagesById[implementationId]?.let { advertisement -> messageId to advertisement }
            }
            .toMap()

        val matchOffers = matchOfferImplementationsById
            .mapNotNull { (messageId, matchOfferId) ->
                matchOffersById[matchOfferId]?.let { matchOffer -> messageId to matchOffer }
            }
            .toMap()

        return gamePackages to matchOffers
    }



    /**
     * Combines the precomputed maps into one row for a single group. This function does no loading
     * itself, so every user it needs must already be in the users map.
     */
    private fun createGroupItem(
        actorUser: User,
        group: Group,
        chats: Map<ChatId.Group, Chat>,
        chatMessages: Map<ChatId, ChatMessage>,
        matchOffers: Map<String, MatchInput>,
        gamePackages: Map<String, GamePackage>,
        blackList: Set<String>,
        users: Map<String, User>,
        noChatTillDates: Map<ChatId, AppConfiguration.NoChatTillDate>,
    ): GroupItem {
        val actorUserId = actorUser.userId

        val currentMember = group
            .members
            .firstOrNull { it.userId == actorUserId }

        val chatId = ChatId.Group(group.type, group.groupId)

        // The blacklist check is repeated here, so a message from a blacklisted sender is treated
        // as if there were no last message.
        val lastMessage = chatMessages[chatId]
            .takeUnless { blackList.contains(it?.senderUserId) }

        val lastMessageUser = lastMessage?.let {
            // The actor's own messages use the actorUser passed in, not the loaded users map.
            if (it.senderUserId == actorUserId) actorUser else users[it.senderUserId]
        }

        // Both maps are keyed by message id, so with no last message both lookups give null.
        val matchOffer = matchOffers[lastMessage?.messageId]
        val gamePackage = gamePackages[lastMessage?.messageId]


        val invitedByUserId = currentMember
            ?.attributes
            ?.invitedByUser

        // Missing dates count as 0, and the latest one wins. For example, sent 1000, entry 500, no
        // update and creation 200 gives 1000.
        val maxTimestamp = arrayOf(
            lastMessage?.sentTime?.time ?: 0L,
            currentMember?.entryDate?.time ?: 0L,
            group.updateDate?.time ?: 0L,
            group.creationDate?.time ?: 0L,
        ).max()

        // Avatars are shown only when there is no last message. Members missing from the users map
        // are skipped, so the list can hold fewer than three.
        val avatarUsers = if (lastMessage == null) {
            group
                .members
                .filterNot { it.role == MemberRole.Invitee }
                .limit(3)
                .mapNotNull { users[it.userId] }
        } else emptyList()

        val noChatTillDateObject = noChatTillDates[chatId]
        // The row is disabled only while a configured no-chat entry exists for this chat and the
        // current time is still before its expireDate.
        val requiresAgeVerification = noChatTillDateObject != null
                && EloClock.now() < noChatTillDateObject.expireDate


        return GroupItem(
            group = group,
            chat = chats[chatId],
            lastChatMessageSender = lastMessageUser,
            matchOffer = matchOffer,
            gamePackage = gamePackage,
            actorMember = currentMember,
            actorInviter = invitedByUserId?.let { users[it] },
            lastChatMessage = lastMessage,
            memberUsers = avatarUsers,
            disabled = requiresAgeVerification,
            timestamp = maxTimestamp,
        )
    }



}
