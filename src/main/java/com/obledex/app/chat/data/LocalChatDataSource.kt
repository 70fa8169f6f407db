/*
 * Declares the local chat store that DefaultChatManager reads from and writes to. It keeps chat
 * rows together with their sync bookkeeping (fetch, read and creation times) and the messages
 * under each chat id. It also exposes both as flows for the UI.
 */
package com.obledex.app.chat.data

import com.obledex.app.chat.data.local.ChatEntity
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ComparisonOperator
import kotlinx.coroutines.flow.Flow
import java.util.Date

interface LocalChatDataSource {

    fun streamChats(): Flow<List<Chat>>
    suspend fun listChats(): List<Chat>
    suspend fun listChats(chatIds: Collection<ChatId>): List<Chat>
    suspend fun removeAll()
    suspend fun removeMessages(chatId: ChatId): Long
    suspend fun findChatByChatId(chatId: ChatId): Chat?
    suspend fun listChatMessages(
        chatId: ChatId, timestamp: Date, op: ComparisonOperator, limit: Int, minDate: Date? = null,
    ): List<ChatMessage>

    /**
     * Returns the stored entity, whose fetchTime and creationDate drive the sync decisions in
     * DefaultChatManager.
     */
    suspend fun getOrCreateChat(chatId: ChatId): ChatEntity
    suspend fun removeChat(chatId: ChatId): Boolean
    /**
     * The Boolean result is read by callers as "messages were trimmed".
     */
    suspend fun trimMessages(chatId: ChatId, actorUserId: String, date: Date? = null, updateMetaData: Boolean = false): Boolean
    fun streamMessages(chatId: ChatId): Flow<List<ChatMessage>>
    /**
     * Callers pass fetchTime to record how far a chat has been synced.
     */
    suspend fun putChat(chat: Chat, actorUserId: String, fetchTime: Date? = null, updateMetaData: Boolean = false): ChatEntity
    /**
     * When present, the pair's first element is read as the updated chat and the second as the
     * message that events report.
     */
    suspend fun updateChatMessages(chatId: ChatId, chatMessages: Collection<ChatMessage>, actorUserId: String): Pair<Chat, ChatMessage>?
    suspend fun updateReadTime(chatId: ChatId): Chat?
    suspend fun updateFedTime(chatId: ChatId, fedTime: Date?, updateTime: Date? = null): Pair<Chat, Boolean>
    suspend fun updateCurrentMessageText(chatId: ChatId, text: String): Chat?
    suspend fun deleteMessage(messageId: String): Boolean
}
