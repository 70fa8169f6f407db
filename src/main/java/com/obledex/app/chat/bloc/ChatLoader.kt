/*
 * Builds and updates the item list that ChatBloc keeps in ChatState.Loaded. load fetches the first
 * page, groups the messages into ChatMessageItem batches, adds friendship or group system items,
 * and collects taggable users into a new Loaded state. Later, addMessages merges each new or
 * changed message into the timestamp-sorted list using a binary search. updateMatchOffers
 * refreshes offer payloads, and evaluateLoadOlderMessages keeps the paging timestamp. Every merge
 * relies on the list staying sorted by timestamp, which load and addMessages both restore by
 * sorting their output.
 */
package com.obledex.app.chat.bloc

import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.core.business.chat.hideContent
import androidx.compose.ui.text.input.TextFieldValue
import com.obledex.app.chat.domain.mappers.ChatMessageMapper
import com.obledex.app.chat.domain.models.ChatMatchOffer
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.chat.domain.usecases.CreateWelcomeMessage
import com.obledex.app.chat.model.ChatConfig
import com.obledex.app.chat.model.ChatFriendshipItem
import com.obledex.app.chat.model.ChatItem
import com.obledex.app.chat.model.ChatMemberItem
import com.obledex.app.chat.model.ChatMessageItem
import com.obledex.app.chat.model.MemberInvitedItem
import com.obledex.app.chat.model.MemberJoinedItem
import com.obledex.app.chat.model.canBeMerged
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.user.EloUserIds
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.toZonedDateTime
import java.util.Date
import kotlin.math.abs

/**
 * Passes the message's deletion date, sender id and sender to hideContent, which decides whether
 * the content is hidden.
 */
val ChatMessage.hideContent: Boolean
    get() = hideContent(deletionDate, senderUserId, sender)


/**
 * messagesFetchSize sets the page size for the first page. ChatBloc reads the same value for older
 * pages.
 */
internal class ChatLoader(
    private val chatManager: ChatManager,
    private val userManager: UserManager,
    private val groupManager: GroupManager,
    private val createWelcomeMessage: CreateWelcomeMessage,
    val mapChatMessages: ChatMessageMapper,
    val messagesFetchSize: Int = 25,
) {
    private val logger = EloLogger()

    // Order matters here: the welcome message is created before the first page is listed.
    suspend fun load(
        chat: Chat,
        chatConfig: ChatConfig,
        matchOffers: Map<String, MatchInput>,
    ): ChatState.Loaded {
        val chatId = chat.chatId
        val actor = userManager.actorUser()
        // Messages from blacklisted senders are dropped before they are mapped, so they never
        // reach the items.
        val blacklist = groupManager.blacklist(actor.userId)

        createWelcomeMessage(chat)

        val messages = listMessages(chatId, blacklist, matchOffers, chatConfig)
        // mergeMessages returns a mutable list, so the friendship and system items below can be
        // appended before the final sort.
        val messageItems = mergeMessages(messages)
        var user: User? = null
        val showFirstTimeUserActions: Boolean
        logger.info("loaded: currentMessageText=$chat")
        when (chatId) {
            is ChatId.Direct -> {
                // A null partner id gives no partner user and no first-time actions.
                val otherUserId = chatId.oneOnOneChatPartner(actor.userId)
                if (otherUserId == null) {
                    showFirstTimeUserActions = false
                } else {
                    val relationship = groupManager.relationship(actor.userId, otherUserId)
                    user = userManager.userByUserId(otherUserId)
                    when {
                        relationship is Relationship.Friend -> {
                            // A friend gets a friendship item in the list and never sees
                            // first-time actions.
                            messageItems.add(ChatFriendshipItem(relationship, user))
                            showFirstTimeUserActions = false
                        }

                        chatConfig.withFirstTimeUserActions -> {
                            // First-time actions need a loaded partner, no earlier actor message
                            // and a set fedTime on the chat.
                            showFirstTimeUserActions =
                                user != null && chat.lastActorMessageId == null && chat.fedTime != null
                        }

                        else -> showFirstTimeUserActions = false
                    }
                }
            }

            is ChatId.Group -> {
                showFirstTimeUserActions = false

                val group = groupManager.getGroup(chatId.groupId, chatId.groupType)
                if (group != null) {
                    // Only Private and Beta groups get system items. Other group types, and groups
                    // that are not found, get none.
                    if (group.type.getShowGroupSystemMessages()) {
                        createGroupSystemMessages(chat, group, messageItems)
                    }
                }
            }

            else -> showFirstTimeUserActions = false
        }

        // Runs after the system items are added. Only message items carry a sender id for the
        // sender part of the tag set.
        val taggableUsers = taggableUsers(chatConfig, actor, messageItems)

        // The items are sorted once here, which the binary search in addMessage depends on.
        return ChatState.Loaded(
            chatId = chatId,
            chat = chat,
            chatConfig = chatConfig,
            actor = actor,
            items = messageItems.sortedBy { it.timestamp },
            messageText = TextFieldValue(text = chat.currentMessageText),
            chatPartner = user,
            loadOlderMessages = evaluateLoadOlderMessages(emptyList(), messages, null),
            taggableUsers = taggableUsers,
            withFirstTimeUserActions = showFirstTimeUserActions,
        )
    }

    // Returns the fedTime to page back from, or null to stop paging. A message with no fedTime
    // counts as newest when choosing the oldest.
    fun evaluateLoadOlderMessages(
        currentItems: List<ChatItem>,
        messages: List<ChatMessage>,
        loadOlderMessages: Long?,
    ): Long? {

        // The batch's oldest message is found by fedTime. An empty batch keeps the previous value.
        val oldestMessage = messages.minByOrNull { it.fedTime?.time ?: Long.MAX_VALUE }
        if (oldestMessage != null) {
            val currentOldestMessage =
                currentItems.filterIsInstance<ChatMessageItem>().firstOrNull()?.messages?.firstOrNull()
            if (currentOldestMessage != null) {
                // Seeing the shown oldest message again means the page reached nothing older, so
                // paging stops.
                if (currentOldestMessage.messageId == oldestMessage.messageId) {
                    return null
                }
                // A fetched message older than the shown oldest moves the paging point back. For
                // example, a shown oldest at 500 and a fetched oldest at 300 return 300, while a
                // fetched oldest at 700 keeps the previous value.
                if (currentOldestMessage.fedTime?.time ?: 0 > oldestMessage.fedTime?.time ?: 0) {
                    return oldestMessage.fedTime?.time
                }
                return loadOlderMessages
            }
            // With no message items shown yet, as in the first load, the batch's oldest fedTime
            // starts paging.
            return oldestMessage.fedTime?.time
        } else {
            return loadOlderMessages
        }
    }

    // The ids go into one set, so a user who is a friend and also a sender is looked up once.
    // Deleted users are removed after the lookup.
    private suspend fun taggableUsers(
        chatConfig: ChatConfig,
        actor: User,
        messageItems: ArrayList<ChatItem>,
    ): List<User> {
        val tags = mutableSetOf<String>()
        if (chatConfig.friendsAreTaggable) {
            tags += groupManager.friendUserIds(actor.userId)
        }

        if (chatConfig.eloIsTaggable) {
            // EloUserIds.userIds is added when the config allows tagging it.
            tags += EloUserIds.userIds
        }

        val taggableUserIds = chatConfig.taggableUserIds
        if (taggableUserIds != null) {
            tags += taggableUserIds
        }

        // Everyone who sent a loaded message is taggable, whatever the config says.
        tags += messageItems.mapNotNull { it.senderUserId }

        return userManager.usersByUserId(tags).filter { !it.isDeleted }
    }

    // Sorts by sortTimestamp and groups consecutive messages while canBeMerged, checked on the
    // batch's first message, accepts the next one.
    private fun mergeMessages(initialMessages: List<ChatMessage>): ArrayList<ChatItem> {
        val batch = ArrayList<ChatMessage>(10)
        val itemBatches = ArrayList<ChatItem>(50)

        initialMessages.sortedBy { it.sortTimestamp }.forEach { message ->
            if (batch.firstOrNull().canBeMerged(message)) {
                batch += message
            } else {
                // The batch is copied before it is cleared, because the same list is reused for
                // the next group.
                itemBatches += ChatMessageItem(messages = batch.toList())
                batch.clear()
                batch += message
            }
        }

        // The last open batch is added after the loop ends. An empty input adds nothing here.
        if (batch.isNotEmpty()) {
            itemBatches += ChatMessageItem(messages = batch)
        }
        return itemBatches
    }

    private suspend fun listMessages(
        chatId: ChatId,
        blacklist: Set<String>,
        matchOffers: Map<String, MatchInput>,
        chatConfig: ChatConfig,
    ): List<ChatMessage> {
        // Asks for messages before now plus 60 seconds, which also covers messages stamped up to a
        // minute ahead of the local clock.
        val messages = chatManager
            .listMessagesOfChat(
                chatId = chatId,
                timestamp = Date(EloClock.currentTimeMillis() + 60_000),
                op = ComparisonOperator.LessThan,
                limit = messagesFetchSize,
                readOnly = chatConfig.readOnly,
                minDate = chatConfig.startDate,
            )
            .filter { it.senderUserId !in blacklist }

        // The mapping gets the match offers map and the config's link limit.
        return mapChatMessages(messages, matchOffers, chatConfig.linksAllowed)
    }

    private suspend fun createGroupSystemMessages(
        chat: Chat,
        group: Group,
        messageItems: ArrayList<ChatItem>,
    ) {
        // Only members who entered at or after the chat's creation time get system items. A
        // missing creation date is treated as 0 and lets everyone in.
        val creationTime = chat.creationDate?.time ?: 0

        // Collects the owner, members who entered since creation, and the inviter of each invitee,
        // so a single lookup can resolve every user referenced below.
        val userIds = group.members
            .filter { it.role == MemberRole.Owner || it.entryDate?.let { date -> date.time >= creationTime } == true }
            .flatMapTo(mutableSetOf()) { member ->
                val members = mutableSetOf<String>()
                members += member.userId
                val inviter = member.invitedByUser
                if (member.role == MemberRole.Invitee && inviter != null) {
                    members += inviter
                }
                members
            }

        val actor = userManager.actorUser()
        val usersById = userManager.usersByUserId(userIds).associateBy { it.userId }

        // Create invited members items
        val invitations = group.members
            .filter { it.role == MemberRole.Invitee && (it.entryDate?.time ?: 0) >= creationTime }
            .groupBy { it.invitedByUser }
            .mapNotNull { (invitedBy, invitees) ->
                val inviter = usersById[invitedBy] ?: return@mapNotNull null
                // One item is built per inviter, showing the most recent invitee and the total
                // count. For example, three invitees from one inviter give one item with count 3.
                // Inviters or invitees whose user was not loaded are dropped.
                val last = invitees.maxByOrNull { it.entryDate?.time ?: 0 } ?: return@mapNotNull null
                val member = usersById[last.userId] ?: return@mapNotNull null
                MemberInvitedItem(
                    member = last,
                    memberUser = member,
                    count = invitees.size,
                    senderUser = inviter,
                )
            }

        // Create joined members items
        val joinedMembers = group.members
            .filter { it.role != MemberRole.Owner && it.role != MemberRole.Invitee && (it.entryDate?.time ?: 0) >= creationTime }
            .groupBy { (it.entryDate?.time ?: 0L).toZonedDateTime().epochDay }
            .mapNotNull { (_, members) ->
                // Show actor if present
                val last = members.find { it.userId == actor.userId }
                    ?: members.maxByOrNull { it.entryDate?.time ?: 0 }
                    ?: return@mapNotNull null
                // The actor is shown for a day they joined, using the actor object directly.
                // Otherwise the latest joiner is shown, and dropped if that user was not loaded.
                val member = (if (last.userId == actor.userId) actor else usersById[last.userId]) ?: return@mapNotNull null
                MemberJoinedItem(
                    member = last,
                    count = members.size,
                    senderUser = member,
                )
            }

        // System items are appended unsorted. The caller sorts the whole list by timestamp.
        messageItems += invitations
        messageItems += joinedMembers

        // Only the first owner found gets a ChatMemberItem, and only if that user was loaded.
        group.members
            .find { it.role == MemberRole.Owner }
            ?.let { member ->
                val owner = usersById[member.userId] ?: return@let
                messageItems += ChatMemberItem(
                    member = member,
                    memberUser = owner,
                    senderUser = owner,
                )
            }
    }

    // Only items whose first message is a match offer are rebuilt. Inside them, every MatchOffer
    // payload takes its offer and players from the map, and a missing offer clears both.
    fun updateMatchOffers(items: Collection<ChatItem>, matchOffers: Map<String, ChatMatchOffer>): List<ChatItem> {
        return items.map {
            // Calling first() assumes every ChatMessageItem holds at least one message.
            if (it is ChatMessageItem && it.messages.first().payload is ChatMessagePayload.MatchOffer) {
                val messages = it.messages.map { message ->
                    val payload = message.payload
                    if (payload is ChatMessagePayload.MatchOffer) {
                        message.copy(
                            payload = payload.copy(
                                matchOffer = matchOffers[payload.matchOfferId]?.matchInput,
                                players = matchOffers[payload.matchOfferId]?.players ?: emptyList(),
                            )
                        )
                    } else {
                        message
                    }
                }

                return@map it.copy(messages = messages)
            }

            // Every other item is returned unchanged, keeping its identity.
            return@map it
        }
    }

    suspend fun mapMessages(
        messages: Collection<com.obledex.app.core.business.chat.ChatMessage>,
        linksAllowed: Int,
    ): List<com.obledex.app.chat.domain.models.ChatMessage> {
        // No match offers map is passed here, so the mapper's own default for offers applies.
        return mapChatMessages(messages, linksAllowed = linksAllowed)
    }

    // Maps one sent message. A MatchOffer payload supplies its offer keyed by matchId, so the
    // mapped message already carries the offer data.
    suspend fun mapSendMessage(
        message: com.obledex.app.core.business.chat.ChatMessage,
        linksAllowed: Int,
        payload: ChatMessagePayload? = null,
    ): com.obledex.app.chat.domain.models.ChatMessage {
        val matchOffers = (payload as? ChatMessagePayload.MatchOffer)
            ?.matchOffer
            ?.let { mapOf(it.matchId to it) }
            ?: emptyMap()

        // Mapping one message yields one result, and first() takes it.
        val mappedMessage = mapChatMessages(listOf(message), map = matchOffers, linksAllowed = linksAllowed).first()

        return mappedMessage
    }

    // Works on a copy, so the list in the current state stays unchanged. The final sort restores
    // timestamp order after all insertions.
    fun addMessages(items: List<ChatItem>, chatMessages: List<com.obledex.app.chat.domain.models.ChatMessage>): List<ChatItem> {
        val itemList = items.toMutableList()
        chatMessages.forEach { message ->
            addMessage(itemList, message)
        }
        return itemList.sortedBy { it.timestamp }
    }

    private fun addMessage(
        messageItems: MutableList<ChatItem>,
        chatMessage: com.obledex.app.chat.domain.models.ChatMessage,
    ) {
        // Check if message is already in a batch
        val messageItemIndex = messageItems.indexOfFirst { it is ChatMessageItem && it.contains(chatMessage.messageId) }

        // Otherwise find the insertion point by timestamp
        val messageIndex = if (messageItemIndex < 0) {
            // The binary search assumes items are sorted by timestamp. It returns the index of an
            // equal timestamp, or minus the insertion point minus one when there is none.
            messageItems
                .binarySearchBy(chatMessage.sortTimestamp) { it.timestamp }
        } else {
            -1
        }

        // An existing item holding the message id is updated in place at that index.
        val (existingMessageItem, position) = if (messageItemIndex >= 0) {
            (messageItems.getOrNull(messageItemIndex) as? ChatMessageItem) to messageItemIndex
        } else {
            // A negative result means no equal timestamp. With timestamps 10, 20 and 30 and a
            // message at 25, the search gives -3. The item at 20 is tried first, then the item at
            // 30, and otherwise a new item is inserted at 2.
            if (messageIndex < 0) {
                // In a batch before?
                val minusTwoIndex = -messageIndex - 2
                val beforeMessageBatch = (messageItems.getOrNull(minusTwoIndex)) as? ChatMessageItem
                val index = -messageIndex - 1
                if (beforeMessageBatch != null && beforeMessageBatch.canBeMerged(chatMessage)) {
                    beforeMessageBatch to minusTwoIndex
                } else {
                    // In a batch after?
                    val inMessageBatch = (messageItems.getOrNull(index)) as? ChatMessageItem
                    if (inMessageBatch != null && inMessageBatch.canBeMerged(chatMessage)) {
                        inMessageBatch to index
                    } else {
                        null to index
                    }
                }
            } else {
                // In a batch between
                val inMessageBatch = (messageItems.getOrNull(messageIndex)) as? ChatMessageItem
                // An exact timestamp match merges into that item when allowed. Otherwise the new
                // item goes just after it: a result of 3 gives position -4, and abs turns that
                // into index 4.
                if (inMessageBatch != null && inMessageBatch.canBeMerged(chatMessage)) {
                    inMessageBatch to messageIndex
                } else {
                    null to -messageIndex - 1
                }
            }
        }

        // abs turns the negative position from the exact-match case into an index. The other cases
        // are already non-negative.
        if (existingMessageItem == null) {
            messageItems.add(index = abs(position), element = ChatMessageItem(listOf(chatMessage)))
        } else {
            // Any copy with the same id is removed first, so an updated message replaces its old
            // version rather than appearing twice.
            messageItems[abs(position)] = existingMessageItem.copy(
                messages = (existingMessageItem.messages
                    .filter { it.messageId != chatMessage.messageId } +
                        chatMessage
                        ).sortedBy { it.sortTimestamp }
            )
        }
    }

    // Only Private and Beta groups show member system items; every other group type shows none.
    private fun GroupType.getShowGroupSystemMessages(): Boolean = when (this) {
        GroupType.Private,
        GroupType.Beta,
        -> true

        else -> false
    }
}
