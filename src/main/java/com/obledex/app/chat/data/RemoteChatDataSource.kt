/*
 * Declares the server-side chat operations DefaultChatManager calls. It also declares a flow of
 * session events the manager collects once started. Message operations return the affected message
 * and, where the server supplies one, the updated chat.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.MessagesSelector
import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.Flow
import java.util.Date

interface RemoteChatDataSource {
    suspend fun deleteChat(chatId: ChatId)
    /**
     * The chat half of the returned Pair may be null.
     */
    suspend fun deleteMessage(chatId: ChatId, messageId: String): Pair<Chat?, ChatMessage>
    suspend fun getChat(chatId: ChatId): Chat?
    suspend fun listChats(updatedSince: Date? = null): List<Chat>
    suspend fun listMessages(selectors: Collection<MessagesSelector>): List<ChatMessage>
    suspend fun updateMessageReactions(chatId: ChatId, messageId: String, reactions: List<String>): Pair<Chat?, ChatMessage>
    suspend fun insertMessage(chatId: ChatId, chatMessage: ChatMessage): Pair<Chat?, ChatMessage>
    /**
     * The session events that concern chats.
     */
    val events: Flow<Event>
    /**
     * Returns the chat as stored by the server, which callers persist locally.
     */
    suspend fun updateChat(chat: Chat): Chat
}
