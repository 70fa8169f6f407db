/*
 * Keeps a local chat store in step with a remote chat service and exposes the result through the
 * ChatManager contract. At startup the init block checks a stored schema version and wipes local
 * chats on a mismatch. It then starts three pipelines: remote session events, a chat refresh on
 * every resume, and a loop that polls public group chats while the app is resumed. onChatUpdated
 * is the central sync step: it pages messages from the remote source, persists them and stores the
 * chat with an advanced fetch time. Most reads are served locally, while sends write locally first
 * and reach the remote in applicationScope, with progress reported through the events flow.
 */
package com.obledex.app.chat.data

import java.text.DateFormat
import java.util.Date
import com.obledex.app.chat.data.local.ChatEntity
import com.obledex.app.chat.data.local.asChat
import com.obledex.app.chat.data.local.isUpdated
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatEvent
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.chat.MessageFieldSelector
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.chat.MessagesByChatIdSelector
import com.obledex.app.core.business.chat.MessagesSelector
import com.obledex.app.core.business.chat.groupChatId
import com.obledex.app.core.business.group.GroupEvent
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.coroutines.Polling
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.datastore.VersionData
import com.obledex.app.core.datastore.get
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.max
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.reflect.typeOf
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * Checks if a given [Date] is not null and does not represent the default date, the result
 * is either the formatted date string or "null"
 *
 * @param dateFormat The [DateFormat] to format the date.
 */
fun Date?.format(dateFormat: DateFormat): String {
    // A null date, or one at or before the epoch, gives "null"; for example Date(0) prints "null",
    // not 1970.
    return if (this != null && time > 0) dateFormat.format(this) ?: "null" else "null"
}


/**
 * Every public operation needs the actor user, so calls assume actorManager can resolve one.
 */
class DefaultChatManager(
    private val applicationScope: ApplicationScope,
    internal val actorManager: ActorManager,
    private val groupManager: GroupManager,
    private val localDataSource: LocalChatDataSource,
    private val dataDao: DataDao,
    private val remoteDataSource: RemoteChatDataSource,
    private val jsonUtils: JsonUtils,
    internal val applicationLifecycle: ApplicationLifecycle,
    private val buildConfig: EloBuildConfig,
) : ChatManager {
    internal val logger = EloLogger()

    /**
     * Backs events; onChatMessage uses tryEmit, which does not suspend, and other paths suspend on
     * emit.
     */
    private val _events = EventChannel<ChatEvent>()
    /**
     * Builds a new formatter on each access, so no SimpleDateFormat instance, which is not
     * thread-safe, is shared between coroutines.
     */
    private val dateFormat: SimpleDateFormat get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    /**
     * Keyed by ChatId and used only by enterChat when an interval is given.
     */
    private val polling = Polling<ChatId>(applicationLifecycle, applicationScope)

    /**
     * Unlike the top-level Date?.format, a null date gives "<null>" and the epoch is formatted
     * normally.
     */
    private fun formatDate(date: Date?): String =
        if (date == null) "<null>" else dateFormat.format(date)

    private fun formatDate(timestamp: Long): String = dateFormat.format(timestamp)

    /**
     * Calls written as format() with no argument resolve here, while format(dateFormat) resolves
     * to the top-level extension.
     */
    private fun Date?.format(): String = formatDate(this)

    override val events: Flow<ChatEvent> = _events.asSharedFlow()

    init {
        applicationScope.launch {
            // The version check must finish before start, so no sync writes into a store that is
            // about to be truncated.
            dataDao.initialize(NAMESPACE, NAMESPACE_VERSION)
            val versionData = dataDao.get<VersionData?>(NAMESPACE, "version")
            // A missing record, as on first run, also goes down the truncation branch and then
            // writes the current VERSION.
            when (versionData?.version) {
                // this is the launched coroutine's scope, so every job start creates is a child of
                // that coroutine.
                VERSION -> start(this)
                else -> {
                    logger.debug { "version changed; truncating all" }
                    localDataSource.removeAll()
                    dataDao.put(NAMESPACE, "version", VersionData(VERSION))
                    start(this)
                }
            }
        }

        // Drops the local chat when its group is deleted, or when the removed member is the
        // current actor.
        applicationScope.launch {
            groupManager.events.collect { event ->
                when (event) {
                    is GroupEvent.GroupDeleted -> launch { removeChat(ChatId.Group(event.groupType, event.groupId)) }
                    is GroupEvent.GroupMemberRemoved -> if (event.member.userId == actorManager.actorUser().userId) {
                        // Each removal runs in its own child coroutine so the group event
                        // collection is not held up.
                        launch { removeChat(ChatId.Group(event.group.type, event.group.groupId)) }
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Messages are removed before the chat row; any error is logged and swallowed, so callers
     * never see a failure.
     */
    internal suspend fun removeChat(chatId: ChatId) {
        try {
            localDataSource.removeMessages(chatId)
            localDataSource.removeChat(chatId)
        } catch (e: Throwable) {
            logger.error("unable to remove chat $chatId", e)
        }
    }

    private fun start(scope: CoroutineScope) {
        scope.launch {
            // The collector receives this manager, which lets it call back into the internal
            // handlers.
            remoteDataSource.events.collect(ChatManagerStartEventCollector(this@DefaultChatManager))
        }

        // refresh chats of the current user whenever the app comes to the foreground
        var maxUpdateTime: Long? = null
        // flatMapLatest restarts the lifecycle subscription whenever the actor user emits; every
        // Resumed state then triggers an incremental chat list.
        actorManager.actorUser
            .flatMapLatest { applicationLifecycle }
            .filter { state -> state == EloLifecycle.State.Resumed }
            .onEach {
                // maxUpdateTime is null on the first resume, so the full list is requested; later
                // resumes ask only for chats changed since the newest time seen.
                val chats = remoteDataSource.listChats(maxUpdateTime?.let { Date(it) })
                // important: update maxUpdateTime before onChatUpdated
                chats.forEach { chat ->
                    maxUpdateTime = max(maxUpdateTime ?: 0L, (chat.updateTime ?: chat.fedTime)?.time ?: 0L)
                }
                // Chats are synced one after another, each with an unforced onChatUpdated.
                chats.forEach { chat -> onChatUpdated(chat) }
            }
            .launchIn(scope)

        // Emits the public group chat ids while the app is resumed and an empty list otherwise, so
        // polling stops when the app leaves the foreground.
        groupManager.groups
            .filterNotNull()
            .mapNotNull { groups ->
                groups.values.map { group -> groupChatId(group) }.filter { chatId -> chatId.groupType == GroupType.Public }
            }
            .distinctUntilChanged()
            .flatMapLatest { groupIds ->
                applicationLifecycle.map { state ->
                    if (state == EloLifecycle.State.Resumed) groupIds else emptyList()
                }
            }
            .onEachLatest { groupIds ->
                logger.debug { "polling public group chats: ${groupIds.joinToString()}" }
                // An empty list skips the loop. Otherwise the loop has no exit condition of its
                // own and ends only when a CancellationException is caught.
                while (groupIds.isNotEmpty()) {
                    try {
                        var hasUpdatedChats = false
                        groupIds.forEach { chatId ->
                            val chatEntity = localDataSource.getOrCreateChat(chatId)
                            // The call comes before ||, so every chat is synced even after an
                            // earlier one reported updates.
                            hasUpdatedChats = onChatUpdated(chatEntity.asChat(), chatEntity, true) || hasUpdatedChats
                        }
                        // Polls every 15 seconds after any chat fetched messages, and every 30
                        // seconds otherwise.
                        delay(if (hasUpdatedChats) 15.seconds else 30.seconds)
                    } catch (e: Throwable) {
                        // Cancellation ends the loop; all other errors are logged and the loop
                        // goes on.
                        if (e is CancellationException) break
                        logger.error("unable to poll public group chats", e)
                    }
                }
            }
            .launchIn(scope)
    }

    /**
     * remoteChat, when given, is the server's view of the chat; without it, the local snapshot
     * stands in.
     */
    internal suspend fun onChatMessage(chatMessage: ChatMessage, remoteChat: Chat? = null) {
        val chatId = chatMessage.chatId
        val localChat = localDataSource.getOrCreateChat(chatId)
        val updatedChat = remoteChat ?: localChat.asChat()
        // The chat is updated if either the chat metadata or the message counts as newer than the
        // local entity, as judged by the isUpdated helpers.
        val shouldUpdate = localChat.isUpdated(updatedChat) || localChat.isUpdated(chatMessage)
        val userId = actorManager.actorUser().userId
        logger.debug {
            "onChatMessage: chatId=${chatMessage.chatId} from=${chatMessage.senderUserId}, fedTime=${chatMessage.fedTime.format()}, type=${chatMessage.type}, text=${chatMessage.text} remoteChat=$remoteChat -> updated=$shouldUpdate"
        }
        // The message is persisted whether or not the chat itself needs a sync.
        localDataSource.updateChatMessages(chatId, listOf(chatMessage), userId)
        if (!shouldUpdate) {
            if (chatMessage.senderUserId == userId) {
                // A message sent by the actor is acknowledged even when no sync follows.
                acknowledgeMessages(chatId)
            }
            return
        }

        // Not forced, so onChatUpdated can still skip the sync when the local fetchTime already
        // covers the chat's times.
        onChatUpdated(updatedChat, localChat)
        if (chatMessage.senderUserId == userId) {
            acknowledgeMessages(chatId)
        }
        // An event is emitted only on the update path, never for messages that changed nothing.
        _events.tryEmit(ChatEvent.Message(chatId = chatId, chat = updatedChat, message = chatMessage))
    }

    /**
     * Syncs one chat and returns true when at least one message was fetched. forceUpdate bypasses
     * the fetch-time check, which the polling callers rely on.
     */
    internal suspend fun onChatUpdated(
        updatedChat: Chat,
        localChat: ChatEntity? = null,
        forceUpdate: Boolean = false,
    ): Boolean {
        val chatId = updatedChat.chatId
        val chat = localChat ?: localDataSource.getOrCreateChat(chatId)
        // For example, a fedTime of 5000 and no updateTime give 5000; with a stored fetchTime of
        // 6000 and no force, the method returns false here.
        val lastUpdateTime = max(updatedChat.fedTime?.time ?: 0L, updatedChat.updateTime?.time ?: 0L)
        if (!forceUpdate && chat.fetchTime.time >= lastUpdateTime) return false
        val userId = actorManager.actorUser().userId
        val isPublicGroupChat = chatId is ChatId.Group && chatId.groupType == GroupType.Public
        if (!isPublicGroupChat) {
            logger.debug {
                "onChatUpdated: chatId=${updatedChat.chatId} fedTime=${chat.fedTime.format(dateFormat)}, updateTime=${chat.updateTime.format(dateFormat)}, fetchTime=${chat.fetchTime.format(dateFormat)}, readTime=${chat.readTime.format(dateFormat)}, hasUnreadMessages=${updatedChat.hasUnreadMessages}, hasUpdatedMessages=${updatedChat.hasUpdatedMessages}, "
            }
        }
        var trimmed = false
        // A missing remote creation date counts as 1 ms, so it never matches a stored epoch value
        // of 0.
        val oldestRemoteMessageTimestampOfLocalChat = updatedChat.creationDate?.time ?: 1L
        if (chat.creationDate.time != oldestRemoteMessageTimestampOfLocalChat) {
            // A creation date that differs from the stored one, for example after the history is
            // deleted, trims local messages to the remote date.
            trimmed = localDataSource.trimMessages(chatId, userId, updatedChat.creationDate)
        }
        if (trimmed) {
            logger.debug { "onChatUpdated: chatId=$chatId; (${chat.creationDate.format()} <-> ${updatedChat.creationDate.format()})-> trimmed messages" }
        }

        // First fetch, where fetchTime is 0: start at now and page backward with LessThan. Later
        // fetches start at max(fetchTime, creationDate) and page forward with GreaterThan.
        val fetchTime = if (chat.fetchTime.time == 0L) {
            EloClock.currentTimeMillis()
        } else {
            max(chat.fetchTime.time, updatedChat.creationDate?.time ?: 0L)
        }
        var messagesFetched = 0
        // page size; halved on failed requests down to 25
        var limit = if (buildConfig.isDebuggable) 25 else 100
        // Caps the total messages per call at the initial page size: 25 in debuggable builds, 100
        // otherwise.
        val maxMessages = limit
        val op: ComparisonOperator =
            if (chat.fetchTime.time == 0L) ComparisonOperator.LessThan else ComparisonOperator.GreaterThan
        var lastFetchTime = fetchTime
        var lastMessage: ChatMessage? = null
        var previousOldestMessage: ChatMessage? = null
        var fetchFailed = false
        while (messagesFetched < maxMessages) {
            val timestamp = Date(lastFetchTime)
            if (!isPublicGroupChat) {
                logger.debug { "$chatId: fetching $limit messages with $op ${timestamp.format(dateFormat)}" }
            }
            val messages = try {
                loadMessagesFromRemote(chatId, timestamp, op, limit)
            } catch (e: Throwable) {
                null
            }
            // A failed request halves the page size and retries without counting toward
            // messagesFetched; for example 100 → 50 → 25.
            if (messages == null && limit > 25) {
                limit /= 2
                continue
            }
            // A failure at 25 messages marks the sync as failed. A null or empty page ends the
            // loop either way.
            if (messages == null) fetchFailed = true
            if (messages.isNullOrEmpty()) break
            messagesFetched += messages.size
            // Messages without a fedTime count as time 0 when picking the newest and oldest.
            val newestMessage = messages.maxByOrNull { it.fedTime?.time ?: 0L } ?: break
            val oldestMessage = messages.minByOrNull { it.fedTime?.time ?: 0L } ?: break

            when (op) {
                ComparisonOperator.LessThan -> {
                    val oldestFedTime = oldestMessage.fedTime?.time ?: break
                    // The loop stops when a backward page brings no older message, or when it
                    // returns the same oldest message as the page before; otherwise the cursor
                    // moves back to the oldest fedTime.
                    if (oldestFedTime > lastFetchTime) break
                    if (previousOldestMessage?.messageId == oldestMessage.messageId) break
                    lastFetchTime = oldestFedTime
                }
                ComparisonOperator.GreaterThan -> {
                    val newestFedTime = newestMessage.fedTime?.time ?: break
                    // The loop stops when a forward page does not go past the cursor, or when it
                    // repeats the previous newest message; otherwise the cursor moves to the
                    // newest fedTime.
                    if (newestFedTime < lastFetchTime) break
                    if (lastMessage?.messageId == newestMessage.messageId) break
                    lastFetchTime = newestFedTime
                }
            }
            previousOldestMessage = oldestMessage
            lastMessage = newestMessage
        }
        val lastMessageUpdateTime = lastMessage?.let { message ->
            max(
                message.fedTime?.time ?: 0L,
                message.updateTime?.time ?: 0L,
            )
        } ?: 0L
        // For example, lastUpdateTime 5000, cursor 7000 and a last-message updateTime of 8000 give
        // a new fetch time of 8000.
        val newFetchTime = Date(max(max(lastUpdateTime, lastFetchTime), lastMessageUpdateTime))
        if (!isPublicGroupChat) {
            logger.debug {
                "$chatId: fetched $messagesFetched messages; newFetchTime=${newFetchTime.format(dateFormat)}; fedTime=${updatedChat.fedTime.format(dateFormat)}; updateTime=${updatedChat.updateTime.format(dateFormat)}; hasUnread=${updatedChat.hasUnreadMessages}; hasUpdated=${updatedChat.hasUpdatedMessages}"
            }
        }
        // On failure the chat row is not stored, so fetchTime does not advance and the next sync
        // covers the same range again. The pages already fetched were persisted by
        // loadMessagesFromRemote.
        if (fetchFailed) return messagesFetched > 0
        localDataSource.putChat(updatedChat, userId, newFetchTime)

        // A chat with updated but no unread messages is acknowledged right away.
        if (!updatedChat.hasUnreadMessages && updatedChat.hasUpdatedMessages) {
            acknowledgeMessages(chatId)
        }

        return messagesFetched > 0
    }

    /**
     * Lists every chat, with no since-date, and runs an unforced sync on each in turn.
     */
    override suspend fun refresh() {
        val updatedChats = remoteDataSource.listChats()
        updatedChats.forEach { chat -> onChatUpdated(chat) }
    }

    override fun streamChats(): Flow<List<Chat>> {
        return localDataSource.streamChats()
    }

    /**
     * Goes straight to the remote source, with no local persistence.
     */
    override suspend fun listMessages(selectors: Collection<MessagesSelector>): List<ChatMessage> {
        return remoteDataSource.listMessages(selectors)
    }

    /**
     * Reads only the local store.
     */
    override suspend fun listChats(chatIds: Collection<ChatId>): List<Chat> {
        return localDataSource.listChats(chatIds)
    }

    /**
     * Returns a stream of this chat's local state. Depending on interval, the chat is either
     * polled for the life of the stream or synced once.
     */
    override suspend fun enterChat(
        chatId: ChatId,
        startTimestamp: Long,
        readOnly: Boolean,
        interval: Duration?,
    ): Flow<Chat> {
        logger.debug { "enterChat: chatId=$chatId, startTimestamp=$startTimestamp, readOnly=$readOnly" }
        val isPublicGroupChat = chatId is ChatId.Group && chatId.groupType == GroupType.Public
        if (readOnly) {
            // A read-only entry stores and fetches nothing; it emits one synthetic chat whose
            // readTime is now, except for public groups.
            return flowOf(Chat(chatId = chatId, readTime = if (!isPublicGroupChat) Date(EloClock.currentTimeMillis()) else null))
        }
        // The chat is looked up locally first, then remotely, and is otherwise created in memory
        // with no remote call beyond getChat.
        val chat = localDataSource.findChatByChatId(chatId)
            ?: remoteDataSource.getChat(chatId)
            ?: Chat(chatId = chatId, readTime = if (isPublicGroupChat) null else Date(EloClock.currentTimeMillis()))
        // Local messages older than the later of creationDate and startTimestamp are trimmed in
        // the background. With no creation date and a timestamp of 0 the result is 0, and nothing
        // is trimmed.
        max(chat.creationDate?.time ?: 0L, startTimestamp)
            .takeIf { it > 0 }
            ?.let { minDate ->
                applicationScope.launch {
                    val userId = actorManager.actorUser().userId
                    localDataSource.trimMessages(chatId, userId, Date(minDate), true)
                }
            }

        val job = if (interval != null) {
            polling.poll(chatId) {
                val entity = localDataSource.getOrCreateChat(chatId)
                val hasUpdatedMessages = onChatUpdated(entity.asChat(), entity, true)
                // Each poll forces a sync. The block yields half the interval after new messages
                // arrived, for example 5 s for a 10 s interval, and the full interval otherwise.
                if (hasUpdatedMessages) interval * 0.5 else interval
            }
        } else {
            // Without an interval, a single unforced sync runs in the background and no job is
            // kept.
            applicationScope.launch { onChatUpdated(chat) }
            null
        }

        return localDataSource.streamChats()
            .mapNotNull { chats -> chats.firstOrNull { it.chatId == chatId } }
            .distinctUntilChanged()
            .onStart {
                // The resolved chat is emitted first so collectors get a value before the local
                // store emits.
                emit(chat)
            }
            .onCompletion {
                // Collection ending for any reason, cancellation included, stops this chat's
                // polling.
                job?.cancel()
            }
    }

    override suspend fun getChat(chatId: ChatId): Chat {
        // Has no remote fallback: an unknown chat yields an empty Chat for that id.
        return localDataSource.findChatByChatId(chatId) ?: Chat(chatId)
    }

    override suspend fun listMessagesOfChat(
        chatId: ChatId,
        timestamp: Date,
        op: ComparisonOperator,
        limit: Int,
        readOnly: Boolean,
        minDate: Date?,
    ): List<ChatMessage> {
        if (readOnly) {
            // Read-only requests always go to the remote source and are not persisted.
            return loadMessagesFromRemote(chatId, timestamp, op, limit, true, minDate)
        }

        val chat = localDataSource.getOrCreateChat(chatId)
        // load from remote when the requested range isn't covered by the local messages
        val loadFromRemote = when (op) {
            // Going backward, the remote source is used when timestamp is at or before the oldest
            // local message. With no local messages the comparison reduces to timestamp <=
            // timestamp, which is true.
            ComparisonOperator.LessThan -> timestamp <= (chat.firstMessageFedTime ?: timestamp)
            // Going forward, the remote source is used when timestamp is at or past the point the
            // chat was last synced to.
            ComparisonOperator.GreaterThan -> timestamp >= chat.fetchTime
        }

        // A null minDate falls back to creationDate, and the max of the two is taken. The result
        // becomes null when it is at or before the epoch, so a chat with a zero creation date gets
        // no lower bound.
        val effectiveMinDate = max(minDate ?: chat.creationDate, chat.creationDate).takeIf { it.time > 0 }
        logger.info("listMessagesOfChat($chatId) -> useRemote=$loadFromRemote, op=$op, limit=$limit, minDate=$effectiveMinDate")

        return if (loadFromRemote) {
            loadMessagesFromRemote(chatId, timestamp, op, limit, minDate = effectiveMinDate)
        } else {
            localDataSource.listChatMessages(chatId, timestamp, op, limit, effectiveMinDate)
        }
    }

    private suspend fun loadMessagesFromRemote(
        chatId: ChatId,
        timestamp: Date,
        op: ComparisonOperator,
        maxMessages: Int?,
        readOnly: Boolean = false,
        minDate: Date? = null,
    ): List<ChatMessage> {
        // Forward queries select on update time, so edits to older messages are also returned; all
        // other queries select on fed time.
        val field = when (op) {
            ComparisonOperator.GreaterThan -> MessageFieldSelector.UpdateTime
            else -> MessageFieldSelector.FedTime
        }

        val messagesByChatId = MessagesByChatIdSelector(
            chatId = chatId,
            timestamp = timestamp,
            op = op,
            limit = maxMessages,
            fieldSelector = field,
        )
        // The minDate filter compares fedTime, or sentTime when fedTime is missing.
        val messages = remoteDataSource.listMessages(listOf(messagesByChatId)).filter { message ->
            val messageDate = message.fedTime ?: message.sentTime
            when (minDate) {
                null -> true
                else -> messageDate >= minDate
            }
        }
        val userId = actorManager.actorUser().userId
        if (!readOnly && messages.isNotEmpty()) {
            // Only non-read-only, non-empty results are stored. A Message event follows only when
            // the store returns a chat/message pair.
            localDataSource.updateChatMessages(chatId, messages, userId)?.let { result ->
                logger.debug { "loadMessagesFromRemote(persistLocally): chatId=${chatId} -> updated messages (unread=${result.first.hasUnreadMessages})" }
                _events.emit(
                    ChatEvent.Message(
                        chatId = chatId,
                        chat = result.first,
                        message = result.second,
                    )
                )
            }
        }

        // Messages of unrecognised types have been stored already but are left out of the returned
        // list.
        return messages.filter { message -> message.type in MessageType.values }
    }

    /**
     * Writes the message locally at once and returns the local chat and message. Remote delivery,
     * when wanted, runs later in applicationScope.
     */
    override suspend fun sendMessage(
        chatId: ChatId,
        message: CharSequence,
        messageId: String,
        type: MessageType,
        context: String?,
        payload: ChatMessagePayload?,
        localOnly: Boolean,
    ): Pair<Chat, ChatMessage> {
        val userId = actorManager.actorUser().userId
        val now = Date(EloClock.currentTimeMillis())
        val chatMessage = ChatMessage(
            chatId = chatId,
            messageId = messageId,
            context = context,
            senderUserId = userId,
            text = message.toString(),
            sentTime = now,
            fedTime = now,
            type = type,
            payload = payload?.takeIf { it.userReferences.isNotEmpty() || !it.isEmpty() }?.let { payload ->
                jsonUtils.serialize(payload, typeOf<ChatMessagePayload>(), false)
            },
        )
        // The store's updated chat is preferred, then the stored chat, and then a new empty Chat.
        val chat = localDataSource.updateChatMessages(chatId, listOf(chatMessage), userId)?.first
            ?: localDataSource.findChatByChatId(chatMessage.chatId)
            ?: Chat(chatMessage.chatId)

        if (localOnly) {
            _events.emit(ChatEvent.MessageSent(chatId, chat, chatMessage))
        } else {
            sendMessageToRemote(chatId, chat, chatMessage)
        }
        return Pair(chat, chatMessage)
    }

    /**
     * MessageSent is emitted before the insert is attempted. The server's reply goes through
     * onChatMessage, with the local chat used when the server returns none. Failures are logged
     * and not retried.
     */
    private fun sendMessageToRemote(chatId: ChatId, chat: Chat, chatMessage: ChatMessage) {
        applicationScope.launch {
            _events.emit(ChatEvent.MessageSent(chatId, chat, chatMessage))
            try {
                val result = remoteDataSource.insertMessage(chatId, chatMessage)
                onChatMessage(result.second, result.first ?: chat)
            } catch (e: Throwable) {
                if (e is CancellationException) return@launch
                logger.error("unable to send message", e)
            }
        }
    }

    override suspend fun updateMessageReactions(
        chatId: ChatId,
        messageId: String,
        reactions: List<String>
    ): ChatMessage {
        // The remote update comes first, and its returned message then overwrites the local copy.
        val message = remoteDataSource.updateMessageReactions(chatId, messageId, reactions).second
        val userId = actorManager.actorUser().userId
        localDataSource.updateChatMessages(chatId, listOf(message), userId)
        // Only a message that carries an updateTime moves the chat's update time and acknowledges
        // the chat; fedTime is passed as null.
        message.updateTime?.let { updateTime ->
            localDataSource.updateFedTime(chatId, null, updateTime)
            acknowledgeMessages(chatId)
        }
        return message
    }

    override suspend fun deleteMessage(chatId: ChatId, messageId: String) {
        // The remote delete runs only when the local delete returns true.
        if (!localDataSource.deleteMessage(messageId)) {
            return
        }
        val (chat, message) = remoteDataSource.deleteMessage(chatId, messageId)
        // The server's result is applied like an incoming message, so the chat sync and the events
        // follow the onChatMessage rules.
        onChatMessage(message, chat)
    }

    override suspend fun acknowledgeMessages(chatId: ChatId): Chat? {
        // Returns null, with no event and no remote call, when the store gives no chat or no read
        // time.
        val chat = localDataSource.updateReadTime(chatId) ?: return null
        val readTime = chat.readTime ?: return null
        logger.debug { "acknowledgeMessages: chatId=$chatId -> readTime=${readTime.format(dateFormat)}; fedTime=${chat.fedTime?.format(dateFormat)}; updateTime=${chat.updateTime?.format(dateFormat)}" }
        _events.emit(ChatEvent.MessagesAcknowledged(chatId, chat))

        // The remote read-time update runs in the background; the local chat is returned without
        // waiting for it.
        applicationScope.launch {
            remoteDataSource.updateChat(chat)
        }
        return chat
    }

    override suspend fun deleteChatHistory(chatId: ChatId) {
        // Throws IllegalArgumentException when neither the local nor the remote source knows the
        // chat.
        val oldChat = requireNotNull(
            localDataSource.findChatByChatId(chatId)
                ?: remoteDataSource.getChat(chatId)
        )
        val newTimestamp = Date(EloClock.currentTimeMillis())

        localDataSource.removeMessages(chatId)

        // readTime and creationDate are both set to now. A later onChatUpdated then sees the new
        // creationDate, which takes the trim path.
        val newChat = remoteDataSource.updateChat(
            oldChat.copy(readTime = newTimestamp, creationDate = newTimestamp),
        )
        // The chat is stored as the server returned it, with updateMetaData set.
        localDataSource.putChat(newChat, actorManager.actorUser().userId, updateMetaData = true)
        _events.emit(ChatEvent.ChatHistoryDeleted(chatId, newChat))
    }

    override suspend fun deleteChat(chatId: ChatId) {
        // The remote delete comes first; if it throws, the local chat is kept.
        remoteDataSource.deleteChat(chatId)
        localDataSource.removeChat(chatId)
    }

    override suspend fun updateCurrentMessageText(chatId: ChatId, text: String): Chat? {
        return localDataSource.updateCurrentMessageText(chatId, text)
    }

    override fun streamMessages(chatId: ChatId): Flow<List<ChatMessage>> {
        return localDataSource.streamMessages(chatId)
    }

    private companion object {
        const val NAMESPACE = "chat"
        const val NAMESPACE_VERSION = "1"
        /**
         * Compared with the stored version at startup; any other value wipes all local chats on
         * the next launch.
         */
        const val VERSION = 8
    }
}
