/*
 * Stores chats and their messages in two ObjectBox boxes and publishes changes as events on an
 * in-memory shared flow. Chat writes go through putChatEntity, which saves the entity and emits
 * ChatUpdated; removeChat emits ChatRemoved, and message batches emit ChatMessagesUpdated.
 * streamChats and streamMessages build live views from these events. Most operations hold one
 * Mutex, which also guards the two prebuilt chatId queries whose parameters are rewritten on each
 * use. Chat timestamps are merged by taking the later of stored and incoming values, and message
 * metadata (newest, newest by the actor, oldest) is chosen by fedTime among known message types.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.chat.data.LocalChatDataSource
import com.obledex.app.chat.data.format
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import io.objectbox.BoxStore
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder
import io.objectbox.query.QueryCondition
import io.objectbox.reactive.SubscriptionBuilder
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max

class ObjectBoxChatDataSource(
    private val boxStore: BoxStore
) : LocalChatDataSource {

    private val logger: Logger = EloLogger()
    private val chatBox = boxStore.boxFor(ChatEntity::class.java)
    private val chatMessageBox = boxStore.boxFor(ChatMessageEntity::class.java)
    /**
     * Built once with a placeholder value that setParameter replaces on each lookup; every caller
     * reaches it through getChatEntity while holding the mutex, because concurrent callers would
     * otherwise overwrite each other's parameter.
     */
    private val chatByChatIdQuery = chatBox
        .query(ChatEntity_.chatId.equal("", QueryBuilder.StringOrder.CASE_SENSITIVE))
        .build()
    /**
     * Shared like chatByChatIdQuery; listChats(chatIds) rewrites its id array under the mutex
     * before every find.
     */
    private val chatsByChatIdQuery = chatBox
        .query(ChatEntity_.chatId.oneOf(emptyArray<String>(), QueryBuilder.StringOrder.CASE_SENSITIVE))
        .build()
    private val mutex = Mutex()
    /**
     * Used only to render timestamps inside debug log messages.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    /**
     * Names of every MessageType; message queries filter the type column against this array, so a
     * stored message whose type matches none of them is left out of metadata and listings.
     */
    private val knownMessageTypes = MessageType.values.map { it.name }.toTypedArray()
    /**
     * Has no replay, so collectors see only events emitted after they subscribe; the 100-slot
     * extra buffer lets emit return without suspending until that many events are pending for a
     * slow collector.
     */
    private val eventBus = MutableSharedFlow<ChatDataSourceEvent>(extraBufferCapacity = 100)

    /**
     * BoxStore.runInReadTx returns nothing, so the block's result is captured in a local; the !!
     * means a block that yields null throws here.
     */
    private fun <V> runInReadTx(block: () -> V): V {
        var value: V? = null
        boxStore.runInReadTx {
            value = block()
        }
        return value!!
    }

    private fun <T> SubscriptionBuilder<T>.toFlow(query: Query<*>): Flow<T> =
        callbackFlow {
            val subscription = this@toFlow.observer { trySend(it) }
            awaitClose { subscription.cancel() }
        }

    /**
     * Clears both boxes without taking the mutex and without emitting events.
     */
    override suspend fun removeAll() {
        chatBox.removeAll()
        chatMessageBox.removeAll()
    }

    override suspend fun listChats(): List<Chat> =
        runInReadTx { chatBox.all.map { it.asChat() } }

    /**
     * Each collector keeps its own list. The full load runs in onSubscription, after the
     * subscription to eventBus is active, so an update emitted during the load is still applied
     * afterwards.
     */
    override fun streamChats(): Flow<List<Chat>> = channelFlow {
        val currentList = mutableListOf<Chat>()
        // Keep the snapshot in sync with chat updates and removals
        eventBus
            .onSubscription {
                currentList.addAll(listChats())
                send(currentList.toList())
            }
            .onEach { event ->
                when (event) {
                    is ChatDataSourceEvent.ChatUpdated -> {
                        // Replaces the entry with the same chatId or appends it; for example,
                        // updating chat B in [A, B] yields [A, B'], and a new chat C yields [A, B,
                        // C].
                        val chat = event.chat.asChat()
                        val index = currentList.indexOfFirst { it.chatId == chat.chatId }
                        if (index >= 0) currentList[index] = chat else currentList.add(chat)
                        send(currentList.toList())
                    }
                    is ChatDataSourceEvent.ChatRemoved -> {
                        // A list is sent only when a matching chat was actually dropped, so
                        // removing an unknown chat sends nothing.
                        if (currentList.removeAll { it.chatId == event.chatId }) {
                            send(currentList.toList())
                        }
                    }
                    else -> Unit
                }
            }
            .launchIn(this)
    }

    /**
     * The mutex guards the shared chatsByChatIdQuery, whose id array is replaced before each find.
     */
    override suspend fun listChats(chatIds: Collection<ChatId>): List<Chat> =
        mutex.withLock {
            runInReadTx {
                val ids = chatIds.map { it.value }
                chatsByChatIdQuery
                    .setParameter(ChatEntity_.chatId, ids.toTypedArray())
                    .find()
                    .map { it.asChat() }
            }
        }

    /**
     * Runs three new queries without the mutex; a null sender means any sender, so first and last
     * message are taken across the whole chat.
     */
    fun queryChatMetaData(chatId: ChatId, actorUserId: String): ChatMetaData {
        val lastMessage = lastMessageEntityOfChat(chatId, null)
        val lastMessageOfCurrentUser = lastMessageEntityOfChat(chatId, actorUserId)
        val firstMessage = firstMessageEntityOfChat(chatId, null)
        return ChatMetaData(lastMessage, lastMessageOfCurrentUser, firstMessage)
    }

    /**
     * Metadata is queried before the lock is taken. When the chat is unknown, a fresh entity is
     * created, and its timestamp fields are read with !!, so ChatEntity must default them to
     * non-null values.
     */
    override suspend fun putChat(chat: Chat, actorUserId: String, fetchTime: Date?, updateMetaData: Boolean): ChatEntity {
        val metaData = if (updateMetaData) queryChatMetaData(chat.chatId, actorUserId) else null
        mutex.withLock {
            val (isNew, chatEntity) = getChatEntity(chat.chatId)?.let { Pair(false, it) }
                ?: Pair(true, ChatEntity().apply { this.chatId = chat.chatId.value })
            // The write is skipped only when the chat already exists, no stored timestamp is older
            // than its incoming value (a null incoming value counts as 0), and updateMetaData
            // returns false. updateMetaData is applied before the timestamp checks, so it runs on
            // every path.
            val metaDataChanged = chatEntity.updateMetaData(metaData)
            // Example: with a stored readTime of 500, an incoming 400 or null passes this check;
            // an incoming 600 fails it and forces the write below.
            if (isNew.not()
                && chatEntity.readTime!!.time >= (chat.readTime?.time ?: 0L)
                && chatEntity.fedTime!!.time >= (chat.fedTime?.time ?: 0L)
                && chatEntity.updateTime!!.time >= (chat.updateTime?.time ?: 0L)
                && chatEntity.creationDate!!.time >= (chat.creationDate?.time ?: 0L)
                && chatEntity.fetchTime!!.time >= (fetchTime?.time ?: 0L)
                && metaDataChanged.not()) {
                return chatEntity
            }
            // Each field keeps the later of stored and incoming values. For example, stored 500
            // with incoming 300 stays 500, and stored 500 with incoming 700 becomes 700, so a null
            // or older value never moves a timestamp back.
            chatEntity.creationDate = Date(max(chat.creationDate?.time ?: 0L, chatEntity.creationDate!!.time))
            chatEntity.readTime = Date(max(chat.readTime?.time ?: 0L, chatEntity.readTime!!.time))
            chatEntity.fedTime = Date(max(chat.fedTime?.time ?: 0L, chatEntity.fedTime!!.time))
            chatEntity.updateTime = Date(max(chat.updateTime?.time ?: 0L, chatEntity.updateTime!!.time))
            chatEntity.fetchTime = Date(max(fetchTime?.time ?: 0L, chatEntity.fetchTime!!.time))
            putChatEntity(chatEntity)
            return chatEntity
        }
    }

    /**
     * Every chat write in this class goes through here, which keeps open streamChats lists in
     * step; all callers already hold the mutex.
     */
    private suspend fun putChatEntity(chatEntity: ChatEntity) {
        chatBox.put(chatEntity)
        eventBus.emit(ChatDataSourceEvent.ChatUpdated(chatEntity))
    }

    /**
     * Returns false when the chat is unknown or the box removal fails. Only the chat entity is
     * removed; its messages stay until removeMessages is called.
     */
    override suspend fun removeChat(chatId: ChatId): Boolean {
        return mutex.withLock {
            val chatEntity = getChatEntity(chatId) ?: return false
            if (chatBox.remove(chatEntity.id).not()) return false
            eventBus.emit(ChatDataSourceEvent.ChatRemoved(chatId))
            return true
        }
    }

    override suspend fun findChatByChatId(chatId: ChatId): Chat? {
        return mutex.withLock {
            getChatUnlocked(chatId)
        }
    }

    /**
     * A missing chat is persisted immediately, so collectors of streamChats receive it through
     * ChatUpdated.
     */
    override suspend fun getOrCreateChat(chatId: ChatId): ChatEntity {
        mutex.withLock {
            getChatEntity(chatId)?.let { return it }
            return ChatEntity().apply { this.chatId = chatId.value }.also { putChatEntity(it) }
        }
    }

    /**
     * Does not lock; the caller must already hold the mutex, as findChatByChatId does.
     */
    private fun getChatUnlocked(chatId: ChatId): Chat? = getChatEntity(chatId)?.asChat()

    /**
     * A null argument falls back to the stored value and so never counts as an increase. Example:
     * stored fed 100 and update 200, called with fed 150 and update null, gives fed 150 and update
     * 200 and returns true. An unknown chat gets a fresh entity that is saved only when a value
     * grows.
     */
    override suspend fun updateFedTime(chatId: ChatId, fedTime: Date?, updateTime: Date?): Pair<Chat, Boolean> {
        mutex.withLock {
            val chat = getChatEntity(chatId) ?: ChatEntity().apply { this.chatId = chatId.value }
            val candidateFedTime = fedTime?.time ?: chat.fedTime!!.time
            val candidateUpdateTime = updateTime?.time ?: chat.updateTime!!.time
            val currentFedTime = chat.fedTime!!.time
            val currentUpdateTime = chat.updateTime!!.time
            if (candidateFedTime > currentFedTime || candidateUpdateTime > currentUpdateTime) {
                chat.fedTime = Date(candidateFedTime)
                chat.updateTime = Date(candidateUpdateTime)
                logger.debug {
                    val s = StringBuilder("updateFedTime: chatId=${chatId}; ")
                    if (candidateFedTime > currentFedTime) {
                        s.append("fedTime=${dateFormat.format(currentFedTime)} -> ${dateFormat.format(candidateFedTime)}; ")
                    }
                    if (candidateUpdateTime > currentUpdateTime) {
                        s.append("updateTime=${dateFormat.format(currentUpdateTime)} -> ${dateFormat.format(candidateUpdateTime)};")
                    }
                    s.toString()
                }
                putChatEntity(chat)
                return Pair(chat.asChat(), true)
            }
            return Pair(chat.asChat(), false)
        }
    }

    /**
     * Moves readTime up to the later of fedTime and updateTime. Example: fed 300, update 250 and
     * read 200 give read 300 and return the chat; when read is already at least 300, the call
     * returns null and writes nothing.
     */
    override suspend fun updateReadTime(chatId: ChatId): Chat? {
        mutex.withLock {
            val chat = getChatEntity(chatId) ?: ChatEntity().apply { this.chatId = chatId.value }
            val candidateReadTime = max(chat.fedTime!!.time, chat.updateTime!!.time)
            val currentReadTime = chat.readTime!!
            if (currentReadTime.time < candidateReadTime) {
                logger.debug { "updateReadTime: chatId=$chatId ${currentReadTime.format(dateFormat)} -> ${dateFormat.format(candidateReadTime)}" }
                chat.readTime = Date(candidateReadTime)
                putChatEntity(chat)
                return chat.asChat()
            }
            return null
        }
    }

    /**
     * Unknown chats count as fully read.
     */
    suspend fun hasUnreadMessages(chatId: ChatId): Boolean {
        mutex.withLock {
            val chat = getChatEntity(chatId) ?: return false
            return chat.fedTime!!.time > chat.readTime!!.time
        }
    }

    /**
     * ObjectBox findUnique throws when more than one entity matches, so at most one ChatEntity per
     * chatId is expected.
     */
    private fun getChatEntity(chatId: ChatId): ChatEntity? =
        chatByChatIdQuery
            .setParameter(ChatEntity_.chatId, chatId.value)
            .findUnique()

    /**
     * Combines the chat id, an optional sender and the known-type filter; first/last message
     * lookups and metadata depend on all three.
     */
    private fun buildChatMessageCondition(
        chatId: ChatId,
        senderUserId: String?
    ): QueryCondition<ChatMessageEntity> {
        var condition: QueryCondition<ChatMessageEntity> = ChatMessageEntity_.chatId.equal(chatId.value, QueryBuilder.StringOrder.CASE_SENSITIVE)
        if (senderUserId != null) {
            condition = condition.and(ChatMessageEntity_.senderUserId.equal(senderUserId, QueryBuilder.StringOrder.CASE_SENSITIVE))
        }
        condition = condition.and(ChatMessageEntity_.type.oneOf(knownMessageTypes, QueryBuilder.StringOrder.CASE_SENSITIVE))
        return condition
    }

    /**
     * Builds a new query on each call and orders by fedTime ascending, so the earliest fed message
     * comes first.
     */
    private fun firstMessageEntityOfChat(chatId: ChatId, senderUserId: String?): ChatMessageEntity? {
        val condition = buildChatMessageCondition(chatId, senderUserId)
        return chatMessageBox
            .query(condition)
            .order(ChatMessageEntity_.fedTime)
            .build()
            .findFirst()
    }

    /**
     * Same conditions as firstMessageEntityOfChat but ordered by descending fedTime.
     */
    private fun lastMessageEntityOfChat(chatId: ChatId, senderUserId: String?): ChatMessageEntity? {
        val condition = buildChatMessageCondition(chatId, senderUserId)
        return chatMessageBox
            .query(condition)
            .orderDesc(ChatMessageEntity_.fedTime)
            .build()
            .findFirst()
    }

    /**
     * Returns the chat together with the newest changed message, or null when nothing changed or
     * that message's type is unknown. Messages are upserted by messageId.
     */
    override suspend fun updateChatMessages(
        chatId: ChatId,
        chatMessages: Collection<ChatMessage>,
        actorUserId: String
    ): Pair<Chat, ChatMessage>? {
        mutex.withLock {
            val existing = queryMessages(chatMessages)
            var newestCandidate: ChatMessageEntity? = null
            var newestMineCandidate: ChatMessageEntity? = null
            var oldestCandidate: ChatMessageEntity? = null
            val messages = mutableListOf<ChatMessageEntity>()
            for (chatMessage in chatMessages) {
                // Only new messages copy context, sender, type, sentTime and payload; an existing
                // entity keeps its stored values for those fields.
                val message = existing[chatMessage.messageId] ?: ChatMessageEntity().apply {
                    this.chatId = chatMessage.chatId.value
                    this.messageId = chatMessage.messageId
                    this.context = chatMessage.context
                    this.senderUserId = chatMessage.senderUserId
                    this.text = chatMessage.text
                    this.type = chatMessage.type
                    this.sentTime = chatMessage.sentTime
                    this.payload = chatMessage.payload
                    this.reactions = chatMessage.reactions
                }
                // A stored message whose fedTime and updateTime both match is skipped entirely, so
                // it neither gets written nor takes part in choosing the candidates below.
                if (message.id != 0L && message.fedTime == chatMessage.fedTime && message.updateTime == chatMessage.updateTime) continue
                message.fedTime = chatMessage.fedTime
                message.updateTime = chatMessage.updateTime
                message.reactions = chatMessage.reactions
                message.deletionDate = chatMessage.deletionDate
                message.text = chatMessage.text
                // A null fedTime counts as 0. The strict comparison keeps the first message met
                // among those with equal times, and the oldest check below does the same.
                if (newestCandidate == null || (message.fedTime?.time ?: 0) > (newestCandidate.fedTime?.time ?: 0)) {
                    newestCandidate = message
                }
                if (message.senderUserId == actorUserId) {
                    if (newestMineCandidate == null || (message.fedTime?.time ?: 0) > (newestMineCandidate.fedTime?.time ?: 0)) {
                        newestMineCandidate = message
                    }
                }
                if (oldestCandidate == null || (message.fedTime?.time ?: 0) < (oldestCandidate.fedTime?.time ?: 0)) {
                    oldestCandidate = message
                }
                messages.add(message)
            }
            // An all-unchanged batch returns early, before any write or event.
            if (messages.isEmpty()) return null

            val chatEntity = getChatEntity(chatId) ?: ChatEntity().apply { this.chatId = chatId.value }
            val newestFedTime = newestCandidate?.fedTime?.time ?: 0
            // The chat's fedTime only moves forward. For example, a stored 1000 and a newest
            // message at 1200 set it to 1200, while a newest message at 900 leaves it unchanged.
            val mustUpdateFedTime = newestFedTime > chatEntity.fedTime!!.time
            // The metadata candidates come from this batch alone, not from a fresh query; whether
            // they replace the stored ones is decided by updateMetaData.
            val metaData = ChatMetaData(newestCandidate, newestMineCandidate, oldestCandidate)

            chatMessageBox.put(messages)
            logger.debug { "updateChatMessages: updated ${messages.size} entities" }
            if (mustUpdateFedTime) {
                chatEntity.fedTime = Date(newestFedTime)
            }
            if (chatEntity.updateMetaData(metaData) || mustUpdateFedTime) {
                logger.debug { "updateChatMessages: updating chat entity: $chatEntity" }
                putChatEntity(chatEntity)
            }
            // Emitted for every non-empty batch, even when the chat entity itself was not
            // rewritten.
            eventBus.emit(ChatDataSourceEvent.ChatMessagesUpdated(chatId, messages))

            val newMessage = newestCandidate ?: return null
            if (newMessage.type in MessageType.values) {
                return Pair(chatEntity.asChat(), newMessage.getChatMessage())
            }
            return null
        }
    }

    private fun queryMessages(chatMessages: Collection<ChatMessage>): Map<String, ChatMessageEntity> {
        val ids = chatMessages.map { it.messageId }
        return chatMessageBox
            .query(ChatMessageEntity_.messageId.oneOf(ids.toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE))
            .build()
            .find()
            .associateBy { it.messageId!! }
    }

    /**
     * LessThan sorts by descending fedTime, so the limit keeps the messages nearest to the
     * timestamp. Example: messages at 10, 20, 30 and 40, with LessThan 35 and limit 2, return 30
     * and 20. GreaterThan sorts ascending, and minDate adds an exclusive lower bound.
     */
    override suspend fun listChatMessages(
        chatId: ChatId,
        timestamp: Date,
        op: ComparisonOperator,
        limit: Int,
        minDate: Date?
    ): List<ChatMessage> =
        mutex.withLock {
            val baseCondition = ChatMessageEntity_.chatId.equal(chatId.value, QueryBuilder.StringOrder.CASE_SENSITIVE)
            var condition = when (op) {
                is ComparisonOperator.LessThan -> baseCondition.and(ChatMessageEntity_.fedTime.less(timestamp))
                is ComparisonOperator.GreaterThan -> baseCondition.and(ChatMessageEntity_.fedTime.greater(timestamp))
            }
            if (minDate != null) {
                condition = condition.and(ChatMessageEntity_.fedTime.greater(minDate))
            }
            condition = condition.and(ChatMessageEntity_.type.oneOf(knownMessageTypes, QueryBuilder.StringOrder.CASE_SENSITIVE))
            chatMessageBox
                .query(condition)
                .order(ChatMessageEntity_.fedTime, if (op == ComparisonOperator.LessThan) QueryBuilder.DESCENDING else 0)
                .build()
                .find(0, limit.toLong())
                .map { it.getChatMessage() }
        }

    /**
     * Marks the message as deleted instead of removing it: its text is cleared and deletionDate
     * and updateTime are set to the current clock. It runs without the mutex and emits no event;
     * an unknown or already deleted message returns false.
     */
    override suspend fun deleteMessage(messageId: String): Boolean {
        val condition = ChatMessageEntity_.messageId.equal(messageId, QueryBuilder.StringOrder.CASE_SENSITIVE)
        val entity = chatMessageBox
            .query(condition)
            .build()
            .findFirst() ?: return false
        if (entity.deletionDate != null) return false
        val now = Date(EloClock.currentTimeMillis())
        entity.deletionDate = now
        entity.updateTime = now
        entity.text = ""
        chatMessageBox.put(entity)
        return true
    }

    /**
     * Returns the number of removed messages; no event is emitted and the chat's metadata is not
     * recomputed.
     */
    override suspend fun removeMessages(chatId: ChatId): Long {
        return mutex.withLock {
            chatMessageBox
                .query(ChatMessageEntity_.chatId.equal(chatId.value, QueryBuilder.StringOrder.CASE_SENSITIVE))
                .build()
                .remove()
        }
    }

    /**
     * The cutoff is the given date, or else the chat's creationDate if that is positive; without
     * either, or for an unknown chat, nothing is removed and false is returned.
     */
    override suspend fun trimMessages(chatId: ChatId, actorUserId: String, date: Date?, updateMetaData: Boolean): Boolean {
        mutex.withLock {
            val chatEntity = getChatEntity(chatId) ?: return false
            val sentTimeMax = date ?: chatEntity.creationDate!!.takeIf { it.time > 0L } ?: return false
            val condition = ChatMessageEntity_.chatId.equal(chatId.value, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .and(ChatMessageEntity_.sentTime.less(sentTimeMax))
            // Removes only messages whose sentTime is strictly before the cutoff.
            val deletedCount = chatMessageBox
                .query(ChatMessageEntity_.chatId.equal(chatId.value, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .and(ChatMessageEntity_.sentTime.less(sentTimeMax)))
                .build()
                .remove()
            logger.debug { "trimMessages: removed $deletedCount messages from $chatId" }
            // Metadata is queried again only after something was removed, because trimming may
            // have taken away the stored first or last message.
            if (deletedCount > 0L) {
                val metaData = queryChatMetaData(chatId, actorUserId)
                if (chatEntity.updateMetaData(metaData)) {
                    putChatEntity(chatEntity)
                }
            }
            return deletedCount != 0L
        }
    }

    /**
     * Emits only the messages of each later batch for this chat; no initial snapshot is sent.
     */
    override fun streamMessages(chatId: ChatId): Flow<List<ChatMessage>> {
        return eventBus
            .filterIsInstance<ChatDataSourceEvent.ChatMessagesUpdated>()
            .filter { it.chatId == chatId }
            .map { it.messages.map { entity -> entity.getChatMessage() } }
    }

    /**
     * Always writes and emits ChatUpdated, even when the text is unchanged; an unknown chat
     * returns null.
     */
    override suspend fun updateCurrentMessageText(chatId: ChatId, text: String): Chat? =
        mutex.withLock {
            val chat = getChatEntity(chatId) ?: return null
            chat.currentMessageText = text
            putChatEntity(chat)
            return chat.asChat()
        }
}
