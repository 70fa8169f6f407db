/*
 * Declares the chat operations: suspend calls that read, update, send and delete chats and
 * messages, and Flows that stream the chat list, a chat's messages and chat events.
 */
package com.obledex.app.core.business.chat

import com.obledex.app.core.utils.IdUtils
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import java.util.Date

interface ChatManager {
    suspend fun refresh()

    fun streamChats(): Flow<List<Chat>>
    suspend fun getChat(chatId: ChatId): Chat?
    suspend fun listChats(chatIds: Collection<ChatId>): List<Chat>

    fun streamMessages(chatId: ChatId): Flow<List<ChatMessage>>
    suspend fun listMessages(selectors: Collection<MessagesSelector>): List<ChatMessage>

    /**
     * Overrides cannot redeclare default values, so readOnly false and minDate null hold as
     * defaults for every implementation.
     */
    suspend fun listMessagesOfChat(chatId: ChatId, timestamp: Date, op: ComparisonOperator, limit: Int, readOnly: Boolean = false, minDate: Date? = null): List<ChatMessage>

    suspend fun updateCurrentMessageText(chatId: ChatId, text: String): Chat?
    suspend fun acknowledgeMessages(chatId: ChatId): Chat?
    suspend fun updateMessageReactions(chatId: ChatId, messageId: String, reactions: List<String>): ChatMessage
    /**
     * The messageId default is evaluated on each call, so each send without an explicit id gets a
     * fresh IdUtils.createChatMessageId value.
     */
    suspend fun sendMessage(
        chatId: ChatId,
        message: CharSequence,
        messageId: String = IdUtils.createChatMessageId(),
        type: MessageType = MessageType.Text,
        context: String? = null,
        payload: ChatMessagePayload? = null,
        localOnly: Boolean = false
    ): Pair<Chat, ChatMessage>

    suspend fun deleteMessage(chatId: ChatId, messageId: String)
    suspend fun deleteChatHistory(chatId: ChatId)

    suspend fun enterChat(chatId: ChatId, startTimestamp: Long, readOnly: Boolean, interval: Duration? = null): Flow<Chat>
    suspend fun deleteChat(chatId: ChatId)

    val events: Flow<ChatEvent>
}
