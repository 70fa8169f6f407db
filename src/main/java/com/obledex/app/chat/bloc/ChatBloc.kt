/*
 * Drives the chat screen as a state-reducer view model. reduce turns each ChatEvent into the next
 * ChatState, and its branches return null where nothing changes. onEvent receives the event with
 * the states before and after it and starts the side effects: loading, paging, sending, navigation
 * and server calls. ChatEvent.Load collects the chat flow into a Loading, Disabled or Loaded
 * state, then streams messages and, for non-public group chats, match offers. ChatLoader builds
 * the first Loaded state and merges later messages into the item list. Launched coroutines report
 * back through handleEvent or updateStateOf.
 */
package com.obledex.app.chat.bloc

import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.chat.ChatMessagePayload as CoreChatMessagePayload
import com.obledex.app.chat.domain.mappers.ChatMessageMapper
import com.obledex.app.chat.domain.mappers.ChatMessagePayloadMapper
import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.chat.domain.usecases.CreateWelcomeMessage
import com.obledex.app.chat.domain.usecases.GroupChatMatchOffersFlow
import com.obledex.app.chat.domain.usecases.HandleUrlClickUseCase
import com.obledex.app.chat.domain.usecases.ShowChatMatchOfferUseCase
import com.obledex.app.chat.model.ChatConfig
import com.obledex.app.chat.model.ChatItem
import com.obledex.app.chat.model.ChatMessageItem
import com.obledex.app.chat.model.addReaction
import com.obledex.app.chat.model.removeReaction
import com.obledex.app.chat.model.updateMessage
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.SearchUsersUseCase
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.SelectEmojiResult
import com.obledex.app.core.components.navigator.await
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.domain.usecases.SendMessageUseCase
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.indexOfFirstOrNull
import java.util.Date
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Searches backwards from [index] for [c] and returns its position, or -1 if not found.
 */
fun String.indexOfReversed(index: Int, c: Char): Int {
    // An empty receiver returns -1 at once, whatever index is passed.
    if (isEmpty()) return -1
    // Indexes past the end are skipped by the length check rather than rejected. For example,
    // "hello".indexOfReversed(10, 'l') skips 10 down to 5, checks 4 ('o'), then returns 3.
    for (i in index downTo 0) {
        if (i < length && this[i] == c) return i
    }
    return -1
}

/**
 * Takes the text out of a message when its Text payload carries an attachment whose url is an app
 * link, because the attachment already shows that link.
 */
fun String.stripEloAppLinkIfNeeded(payload: ChatMessagePayload?): String{
    val attachment = (payload as? ChatMessagePayload.Text)?.attachment as? CoreChatMessagePayload.UrlAttachment
    return if (attachment != null && EloUrls.isEloAppLink(attachment.url)){
        // Only a leading or trailing copy of the url is removed, and the remaining spaces are
        // trimmed. With text "hi " followed by the attachment url, removeSuffix leaves "hi " and
        // trim gives "hi". A url in the middle of the text stays.
        removePrefix(attachment.url).removeSuffix(attachment.url).trim()
    }else{
        this
    }
}


/**
 * Constructor parameters without val are used only to build UserSuggestions and ChatLoader during
 * construction, and are not kept as fields.
 */
class ChatBloc internal constructor(
    internal val application: EloApplication,
    internal val sendMessage: SendMessageUseCase,
    internal val mapPayload: ChatMessagePayloadMapper,
    private val groupChatMatchOffers: GroupChatMatchOffersFlow,
    private val handleUrlClick: HandleUrlClickUseCase,
    private val showMatchOffer: ShowChatMatchOfferUseCase,
    searchUsers: SearchUsersUseCase,
    internal val chatManager: ChatManager,
    userManager: UserManager,
    groupManager: GroupManager,
    createWelcomeMessage: CreateWelcomeMessage,
    mapChatMessages: ChatMessageMapper,
    buildConfig: EloBuildConfig,
) : AbstractStateReducerFlowViewModel<ChatState, ChatEvent>(ChatState.Loading) {

    /**
     * The marker is replaced on every ChatEvent.Load with one built from the chat id, so debug
     * lines from the current chat can be told apart. Before the first load it is null.
     */
    internal val logger: Logger = EloLogger()
    internal var marker: Marker? = null

    /**
     * Computes @-mention suggestions in the bloc's scope. Its results are written back into the
     * Loaded state through a callback from the MessageTextUpdated handling.
     */
    private val userSuggestions = UserSuggestions(
        application = application,
        coroutineScope = coroutineScope,
        searchUsers = searchUsers
    )

    internal val linkPreview = LinkPreviewHandler(coroutineScope)
    /**
     * Both jobs are assigned through AutoCancelJobDelegate. chatJob holds the coroutine started by
     * the last ChatEvent.Load, and every flow that load launches runs as its child.
     */
    private var updatePayloadJob: Job? by AutoCancelJobDelegate()
    private var chatJob: Job? by AutoCancelJobDelegate()

    /**
     * Debuggable builds fetch 25 messages per page and other builds 100. The same size is used for
     * the first page and for every older-messages page.
     */
    internal val loader = ChatLoader(
        chatManager = chatManager,
        userManager = userManager,
        groupManager = groupManager,
        createWelcomeMessage = createWelcomeMessage,
        mapChatMessages = mapChatMessages,
        messagesFetchSize = if (buildConfig.isDebuggable) 25 else 100
    )

    /**
     * Receives the newest message item's last message when an incoming batch changes the last item
     * and that item was not sent by the actor.
     */
    private val newMessage: MutableSharedFlow<ChatMessage> = EventChannel()
    /**
     * Emits true only while the state is Loaded and its chat reports unread messages. It emits
     * false in Loading and Disabled states.
     */
    val unreadMessages: Flow<Boolean> = state.map { (it as? ChatState.Loaded)?.chat?.hasUnreadMessages == true }

    override fun handleError(error: Throwable) {
        // A cancellation is how launched work stops, so it is neither logged nor shown to the
        // user. Every other error is logged with the chat marker and then shown in a dialog.
        if (error is CancellationException) return
        logger.warn(error, marker) { "error occured" }
        application.dialogManager.showError(error)
    }

    /**
     * Only direct chats can be disabled; group chats return null. The chat partner and the
     * relationship are looked up here before the pure overload decides.
     */
    suspend fun chatDisabled(chatId: ChatId): ChatState.Disabled? {
        if (chatId !is ChatId.Direct) return null
        val actor = application.actorManager.actorUser()
        val otherUserId = chatId.oneOnOneChatPartner(actor.userId)
        val other = otherUserId?.let { application.userManager.userByUserId(it) }
        val relationship = application.groupManager.relationship(actor.userId, other?.userId)
        return chatDisabled(chatId, actor, other, relationship)
    }

    /**
     * Decides from values alone and runs no lookups, so ChatLoader-independent callers can test
     * the rules directly.
     */
    fun chatDisabled(
        chatId: ChatId,
        actor: User,
        other: User?,
        relationship: Relationship?
    ): ChatState.Disabled? {
        // It is enough for either side to prefer friends-only. A missing partner counts only
        // through the actor's own preference.
        val friendsOnly = actor.chatPreference == ChatPreference.FriendsOnly
                || other?.chatPreference == ChatPreference.FriendsOnly
        return when {
            // The friends-only rule is checked first. For example, an actor with FriendsOnly and a
            // null relationship gets Disabled, while an existing Friend relationship falls through
            // to the block checks.
            friendsOnly && relationship !is Relationship.Friend -> ChatState.Disabled(
                chatId,
                actor,
                other,
                relationship
            )

            // Blocking disables the chat in either direction, whatever the chat preferences are.
            relationship is Relationship.Blocked -> ChatState.Disabled(
                chatId,
                actor,
                other,
                relationship
            )

            relationship is Relationship.InverseBlocked -> ChatState.Disabled(
                chatId,
                actor,
                other,
                relationship
            )

            else -> null
        }
    }

    /**
     * Suspends until the state first becomes Loaded, so a chat that stays Disabled never starts
     * streaming messages or match offers.
     */
    private suspend fun load(chatId: ChatId, chatConfig: ChatConfig, coroutineScope: CoroutineScope) {
        logger.debug(marker = marker) { "load chat: $chatId, config: $chatConfig" }

        var lastChatUpdate = Date(-1L)
        // Only group chats without a public group type pass a 30-second throttle to enterChat.
        // Every other chat passes null.
        val throttleTimeout = if (chatId is ChatId.Group && chatId.publicGroupType == null) {
            30.seconds
        } else {
            null
        }
        // A missing start date is sent as 0. The flow's first chat builds the state through
        // chatDisabled or loader.load, and later chats only replace the chat inside an existing
        // Loaded state.
        chatManager.enterChat(chatId, chatConfig.startDate?.time ?: 0L, chatConfig.readOnly, throttleTimeout)
            .onEach { chat ->
                updateStateOf<ChatState> {
                    // A Disabled state is re-evaluated on every chat update, so it can turn into
                    // Loaded once the relationship or preferences allow it.
                    when (this) {
                        is ChatState.Loaded -> copy(chat = chat)
                        else -> chatDisabled(chatId) ?: loader.load(chat, chatConfig, emptyMap())
                    }
                }
                lastChatUpdate = Date()
            }
            .launchIn(coroutineScope)

        // Waits for the first Loaded state so that MessagesReceived events find a Loaded state to
        // merge into; reduce ignores them otherwise.
        state.filterIsInstance<ChatState.Loaded>().first()

        // load messages
        chatManager.streamMessages(chatId)
            .onEach { mapMessages ->
                val messages = loader.mapMessages(mapMessages, chatConfig.linksAllowed)
                // Streamed messages go through the normal reduce path, which drops empty batches
                // and merges the rest into items.
                handleEvent(ChatEvent.MessagesReceived(messages))
            }
            .launchIn(coroutineScope)

        // load match offers
        if (chatId !is ChatId.Group || chatId.groupType == GroupType.Public) {
            // Direct chats and public groups have no match offers, so loading ends here.
            return
        }
        groupChatMatchOffers(chatId)
            .onEach { offers ->
                logger.debug {
                    "updating match offers: ${offers.entries.joinToString { (_, offer) -> "${offer.matchInput.matchId} (${offer.players.joinToString()})" }}"
                }
                // Each update replaces the offer data on the items already shown. Offers missing
                // from the map clear matchOffer and players.
                updateStateOf<ChatState.Loaded> { copy(items = loader.updateMatchOffers(items, offers)) }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Runs after reduce for the same event. Some branches check prevState against nextState, so
     * the order of those two steps matters to them.
     */
    override fun onEvent(event: ChatEvent, prevState: ChatState, nextState: ChatState) {
        when (event) {
            is ChatEvent.Load -> {
                // The marker is set before launching, so every log line from this load carries the
                // new chat id.
                marker = Marker(event.chatId.value)
                // Launching with the coroutine's own scope ties every launchIn flow in load to
                // chatJob. A new Load replaces chatJob.
                chatJob = coroutineScope.launch {
                    load(
                        chatId = event.chatId,
                        chatConfig = event.chatConfig,
                        coroutineScope = this
                    )
                }
            }

            is ChatEvent.AcknowledgeMessages -> {
                // The chat id from the current state is preferred, and the event's id is only a
                // fallback while loading. A null id sends nothing.
                val chatId = when (nextState) {
                    is ChatState.Disabled -> nextState.chatId
                    is ChatState.Loaded -> nextState.chatId
                    else -> event.chatId
                }
                if (chatId != null) {
                    logger.debug(marker = marker) { "AcknowledgeMessages" }
                    coroutineScope.launch {
                        application.chatManager.acknowledgeMessages(chatId)
                    }
                }
            }

            is ChatEvent.SelectMessageReaction -> {
                coroutineScope.launch {
                    // The emoji screen returns its result through this handle. A dismissed picker
                    // gives a null emoji and leaves the state unchanged.
                    val selectEmoji = navigationResult()
                    application.navigator.navigate(ScreenName.SelectEmoji, null, selectEmoji)
                    val emoji = selectEmoji.await<SelectEmojiResult>()?.emoji
                    if (emoji != null) {
                        updateStateOf<ChatState.Loaded> {
                            // updateMessageReaction returns null when the message is gone or the
                            // callback rejects the change, and the elvis then keeps the current
                            // state.
                            updateMessageReaction(event.messageId) { message ->
                                message.addReaction(
                                    messageId = event.messageId,
                                    userId = actor.userId,
                                    reaction = emoji
                                )
                            } ?: this
                        }
                    }
                }
            }

            is ChatEvent.AvatarClicked -> {
                (nextState as? ChatState.Loaded)?.let { loaded ->
                    if (event.userId == loaded.actor.userId) {
                        // The actor's own avatar opens the actor profile screen, and any other
                        // user opens that user's profile.
                        application.navigator.navigate(ScreenName.ActorProfile)
                    } else {
                        application.navigator.navigate(application.navigator.userProfile(event.userId))
                    }
                }
            }

            is ChatEvent.GameIconClicked -> {
                application.navigator.navigate(
                    application.navigator.gameProfile(event.gamePackage)
                )
            }

            is ChatEvent.LoadOlderMessages -> {
                (prevState as? ChatState.Loaded)?.let {
                    // The prevState check stops a second page request while one is in flight.
                    // reduce has already set isLoadingOlderMessages in nextState, so that flag
                    // cannot serve as the check.
                    if (it.isLoadingOlderMessages) return
                }
                (nextState as? ChatState.Loaded)?.let { loaded ->
                    coroutineScope.launch {
                        // Fetches up to messagesFetchSize messages older than the event's
                        // timestamp, bounded below by the chat config's start date.
                        val messages = application.chatManager.listMessagesOfChat(
                            chatId = loaded.chatId,
                            timestamp = Date(event.timestamp),
                            op = ComparisonOperator.LessThan,
                            limit = loader.messagesFetchSize,
                            readOnly = loaded.chatConfig.readOnly,
                            minDate = loaded.chatConfig.startDate
                        )
                        logger.debug(marker = marker) { "onLoadOlderMessages: fetched ${messages.size} messages" }
                        // Paging stops when the page is empty, or when it holds one message whose
                        // id matches the oldest shown message. For example, a single returned
                        // message equal to the first item's first message means nothing older
                        // exists.
                        if (messages.isEmpty() || (messages.size == 1 &&
                                    messages.first().messageId == loaded.items.filterIsInstance<ChatMessageItem>().firstOrNull()?.messages?.firstOrNull()?.messageId)
                        ) {
                            // Setting loadOlderMessages to null ends paging, because reduce
                            // ignores LoadOlderMessages while it is null.
                            updateStateOf<ChatState.Loaded> {
                                copy(loadOlderMessages = null, isLoadingOlderMessages = false)
                            }
                        } else {
                            // A non-empty page goes through MessagesReceived with
                            // updateIsLoadingOlderMessages set, which clears the loading flag
                            // after the merge.
                            val mappedMessages =
                                loader.mapMessages(messages, loaded.chatConfig.linksAllowed)
                            handleEvent(
                                ChatEvent.MessagesReceived(
                                    chatMessages = mappedMessages,
                                    updateIsLoadingOlderMessages = true
                                )
                            )
                        }
                    }
                }
            }

            is ChatEvent.UrlClicked -> {
                // Handling is left entirely to the use case and does not touch the state.
                handleUrlClick(event.url)
            }

            is ChatEvent.MessageTextUpdated -> {
                (prevState as? ChatState.Loaded)?.let { loaded ->
                    if (loaded.messageText != event.value) {
                        // Compares against prevState because reduce has already written the new
                        // text into nextState. Identical text starts no payload update and no
                        // suggestion search.
                        updatePayloadJob = coroutineScope.launch {
                            // MessageTextUpdateHandler is given the bloc, the previous Loaded
                            // state and the event, and runs in the launched job's scope.
                            MessageTextUpdateHandler(this@ChatBloc, loaded, event)(this)
                        }
                        userSuggestions.create(
                            actorUserId = loaded.actor.userId,
                            textFieldValue = event.value,
                            taggableUsers = loaded.taggableUsers,
                        ) { suggestions ->
                            updateStateOf<ChatState.Loaded> { copy(userSuggestions = suggestions) }
                        }
                    }
                }
            }

            is ChatEvent.SendMessage -> {
                (nextState as? ChatState.Loaded)?.let { loaded ->
                    updatePayloadJob = null
                    // updatePayloadJob is cleared through its delegate before the send starts. The
                    // send uses the state after reduce.
                    coroutineScope.launch {
                        onSendMessage(event, loaded)
                    }
                }
            }

            is ChatEvent.MatchOfferClicked -> {
                (nextState as? ChatState.Loaded)?.actorAction?.let { state ->
                    if (state is ChatState.ActorAction.MatchOfferBusy && state.matchOfferId == event.matchOfferId &&
                        (prevState as? ChatState.Loaded)?.actorAction == null
                    ) {
                        // Only the click whose reduce step set MatchOfferBusy for this offer, from
                        // a state with no action, opens the offer. Repeated clicks while busy do
                        // nothing.
                        application.coroutineScope.launch {
                            // Runs in the application's scope rather than the bloc's. actorAction
                            // is cleared after showMatchOffer returns, so the busy flag lasts for
                            // the whole call.
                            showMatchOffer(event.matchOfferId)
                            updateStateOf<ChatState.Loaded> { copy(actorAction = null) }
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Returns the next state, or null where the event changes nothing or the state is not the one
     * the branch needs. Most branches only act on a Loaded state.
     */
    override fun reduce(state: ChatState, event: ChatEvent): ChatState? {
        return when (event) {
            is ChatEvent.ChatUpdated -> {
                (state as? ChatState.Loaded)?.copy(chat = event.chat)
            }

            is ChatEvent.MessagesReceived -> {
                // An empty batch returns null before the merge, so nothing is re-sorted and no
                // new-message event fires.
                state.takeIf { event.chatMessages.isNotEmpty() }?.let {
                    (state as? ChatState.Loaded)?.onMessagesReceived(event)
                }
            }

            is ChatEvent.AddItems -> {
                // Empty lists return null. A non-empty list that changes nothing also returns
                // null, through addItems.
                state.takeIf { event.items.isNotEmpty() }?.let {
                    (state as? ChatState.Loaded)?.addItems(event.items)
                }
            }

            is ChatEvent.RemoveItems -> {
                // Ids are turned into a set so that each item is checked in constant time.
                state.takeIf { event.ids.isNotEmpty() }?.let {
                    (state as? ChatState.Loaded)?.removeItems(event.ids.toSet())
                }
            }

            is ChatEvent.MessagesAcknowledged -> {
                (state as? ChatState.Loaded)?.let { loaded ->
                    logger.debug(marker = marker) { "MessagesAcknowledged: ${event.chat}; hasUnread=${event.chat.hasUnreadMessages}" }
                    // Replaces the chat with the acknowledged one, which carries the new unread
                    // flag read by unreadMessages.
                    loaded.copy(chat = event.chat)
                }
            }

            is ChatEvent.LoadOlderMessages -> {
                (state as? ChatState.Loaded)?.takeIf { it.loadOlderMessages != null }?.copy(
                    isLoadingOlderMessages = true
                )
            }

            is ChatEvent.MatchOfferClicked -> {
                (state as? ChatState.Loaded)
                    ?.takeIf { it.actorAction == null && !it.chatConfig.readOnly }
                    ?.copy(
                        actorAction = ChatState.ActorAction.MatchOfferBusy(
                            matchOfferId = event.matchOfferId
                        )
                    )
            }

            is ChatEvent.MessageTextUpdated -> {
                (state as? ChatState.Loaded)
                    ?.takeIf { it.messageText != event.value }
                    ?.copy(messageText = event.value)
            }

            is ChatEvent.UserSuggestionClicked -> {
                (state as? ChatState.Loaded)?.addUserSuggestion(event.suggestion)
            }

            is ChatEvent.AddUserReference -> {
                (state as? ChatState.Loaded)?.let { loaded ->
                    loaded.copy(
                        payload = loaded.payload.update(
                            userReferences = loaded.payload.userReferences +
                                    (event.referenceIndex to com.obledex.app.core.business.chat.ChatMessagePayload.UserReference(
                                        name = event.user.username,
                                        userId = event.user.userId,
                                    ))
                        )
                    )
                }
            }

            is ChatEvent.RemoveAttachment -> {
                (state as? ChatState.Loaded)?.let { loaded ->
                    val attachment = (loaded.payload as? ChatMessagePayload.Text)?.attachment
                    // Switching to a plain Text payload drops the attachment and any other payload
                    // kind, and keeps only the user references. removedAttachment keeps the first
                    // attachment removed, not the latest.
                    loaded.copy(
                        payload = ChatMessagePayload.Text(
                            userReferences = loaded.payload.userReferences
                        ),
                        removedAttachment = loaded.removedAttachment ?: attachment
                    )
                }
            }

            is ChatEvent.OfferMatch -> {
                (state as? ChatState.Loaded)?.let { loaded ->
                    loaded.copy(
                        payload = ChatMessagePayload.MatchOffer(
                            userReferences = loaded.payload.userReferences,
                            matchOfferId = event.matchOffer.matchOfferId,
                            minPlayerCount = event.matchOffer.minPlayerCount,
                            maxPlayerCount = event.matchOffer.maxPlayerCount,
                            matchOffer = event.matchOffer,
                            gamePackage = event.gamePackage,
                            players = listOf(loaded.actor),
                            jewelPrice = event.jewelPrice,
                            badge = loader.mapChatMessages.mapPayload.matchOfferBadge(
                                actorUser = loaded.actor,
                                gamePackage = event.gamePackage
                            )
                        )
                    )
                }
            }

            is ChatEvent.RemoveUserSuggestions -> {
                (state as? ChatState.Loaded)?.takeIf { it.userSuggestions != null }?.copy(
                    userSuggestions = null
                )
            }

            is ChatEvent.AddMessageReaction -> {
                (state as? ChatState.Loaded)?.let { loaded ->
                    loaded.updateMessageReaction(event.messageId) { message ->
                        message.addReaction(
                            messageId = event.messageId,
                            userId = loaded.actor.userId,
                            reaction = event.reaction
                        )
                    }
                }
            }

            is ChatEvent.RemoveMessageReaction -> {
                (state as? ChatState.Loaded)?.let { loaded ->
                    loaded.updateMessageReaction(event.messageId) { message ->
                        message.removeReaction(
                            messageId = event.messageId,
                            userId = loaded.actor.userId,
                            reaction = event.reaction
                        )
                    }
                }
            }

            is ChatEvent.ShowMessageReactions -> {
                // Navigation runs inside reduce, and the branch returns null so the state stays as
                // it was.
                application.navigator.navigate(ScreenName.MessageReactions, event.message)
                null
            }

            is ChatEvent.DeleteChatHistory -> {
                (state as? ChatState.Loaded)?.let { loaded ->
                    coroutineScope.launch {
                        // Deletion runs after the state has already become Loading. A new Load
                        // event then rebuilds the chat from scratch with the same config.
                        application.chatManager.deleteChatHistory(loaded.chatId)
                        handleEvent(ChatEvent.Load(loaded.chatId, loaded.chatConfig))
                    }
                    // The screen shows Loading while the history is deleted and reloaded.
                    ChatState.Loading
                }
            }

            is ChatEvent.DeleteMessage -> {
                (state as? ChatState.Loaded)?.let { loaded ->
                    val index = loaded.items.indexOfFirstOrNull { item ->
                        item is ChatMessageItem && item.contains(event.messageId)
                    } ?: return null
                    // The item is updated locally with deletionDate and updateTime set to now before
                    // the server call; a failed delete is only logged and the local change stays.
                    val now = Date()
                    // A message id missing from the item makes updateMessage's result null, and
                    // reduce then returns null too.
                    val message = (loaded.items.getOrNull(index) as? ChatMessageItem)
                        ?.updateMessage(event.messageId) { message ->
                            message.copy(deletionDate = now, updateTime = now)
                        } ?: return null
                    // A copy is edited so the previous state's list is left unchanged.
                    val updatedItems = loaded.items.toMutableList()
                    updatedItems[index] = message
                    coroutineScope.launch {
                        try {
                            application.chatManager.deleteMessage(loaded.chatId, event.messageId)
                        } catch (error: Throwable) {
                            logger.error(error) { "unable to delete message ${event.messageId}" }
                        }
                    }
                    loaded.copy(
                        items = updatedItems,
                    )
                }
            }

            else -> null
        }
    }

    /**
     * Finds the item holding the message, applies the callback and sends the actor's reactions in
     * the background. Returns null when the message is missing or the callback returns null.
     */
    internal fun ChatState.Loaded.updateMessageReaction(
        messageId: String,
        callback: (ChatMessageItem) -> ChatMessageItem?
    ): ChatState.Loaded? {
        // Only the first item containing the message id is updated.
        val index = items.indexOfFirst { message ->
            message is ChatMessageItem && message.contains(messageId)
        }
        if (index < 0) return null
        val message = callback(items[index] as ChatMessageItem) ?: return null
        // The server receives the actor's reactions on the updated message, or none if the updated
        // item no longer contains that message id.
        coroutineScope.launch {
            val reactions = message.messages.firstOrNull { it.messageId == messageId }?.reactions
            application.chatManager.updateMessageReactions(
                chatId,
                messageId,
                reactions?.filter { it.userId == actor.userId }?.map { it.reaction }.orEmpty()
            )
        }
        // The list is copied and only the one index replaced, so other items keep their identity.
        val updatedMessages = items.toMutableList()
        updatedMessages[index] = message
        return copy(
            items = updatedMessages,
        )
    }

    /**
     * Each addItem returns the same instance when it changes nothing. An identical result after
     * the fold means nothing changed, and null is returned.
     */
    private fun ChatState.Loaded.addItems(items: List<ChatItem>): ChatState.Loaded? {
        val loaded = items.fold(this) { loaded, item ->
            loaded.addItem(item)
        }
        if (loaded === this) {
            logger.debug(marker = marker) { "onMessagesReceived: state did not change" }
            return null
        }
        return loaded
    }

    /**
     * Any item whose id is not in the set is kept. Ids with no matching item are ignored.
     */
    private fun ChatState.Loaded.removeItems(ids: Set<String>): ChatState.Loaded {
        return copy(
            items = items.filter { item ->
                item.id !in ids
            }
        )
    }

    /**
     * Merges the batch into items and emits a new-message event when warranted. It also updates
     * the paging and first-time-action flags.
     */
    private fun ChatState.Loaded.onMessagesReceived(
        event: ChatEvent.MessagesReceived
    ): ChatState.Loaded {
        logger.debug(marker = marker) { "onMessagesReceived: ${event.chatMessages.size} messages" }
        // loader.addMessages inserts or replaces each message and returns the list sorted by
        // timestamp.
        val items = loader.addMessages(items, event.chatMessages)

        val prevLastMessageItem = this.items.filterIsInstance<ChatMessageItem>().lastOrNull()
        val lastMessageItem = items.filterIsInstance<ChatMessageItem>().lastOrNull()
        // Comparing by identity means an unchanged last item emits nothing. A newer last item from
        // another sender emits its last message, while messages from the actor never do.
        if (lastMessageItem != null && lastMessageItem !== prevLastMessageItem && lastMessageItem.senderUserId != this.actor.userId) {
            // tryEmit does not suspend inside reduce, and its result is ignored.
            newMessage.tryEmit(lastMessageItem.messages.last())
        }

        // The old items are passed to evaluateLoadOlderMessages so the batch can be compared with
        // what was shown before the merge.
        return copy(
            items = items,
            loadOlderMessages = loader.evaluateLoadOlderMessages(
                currentItems = this.items,
                messages = event.chatMessages,
                loadOlderMessages = loadOlderMessages
            ),
            isLoadingOlderMessages = if (event.updateIsLoadingOlderMessages) {
                // Only pages from LoadOlderMessages set this flag, so streamed messages leave an
                // in-flight page request marked as loading.
                false
            } else {
                // withFirstTimeUserActions below only ever goes from true to false, and it turns
                // off once the actor has sent any message in a batch.
                isLoadingOlderMessages
            },
            withFirstTimeUserActions = withFirstTimeUserActions && !event.chatMessages.any { message ->
                message.senderUserId == this.actor.userId
            }
        )
    }

}
