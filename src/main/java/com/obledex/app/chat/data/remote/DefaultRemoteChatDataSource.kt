/*
 * Maps chat operations onto named session commands and exposes a filtered stream of chat-related
 * server events. Each public operation builds a Command whose name string and RemoteChatApi
 * payload pick the server action. It passes that command to the inherited invokeCommand with the
 * reply class it expects, then unwraps that reply into chats, a chat, or a chat and message pair.
 * The events flow comes from the inherited events helper and keeps only events whose data is one
 * of five RemoteChatApi reply types. onSessionChanged only logs, so this class keeps no
 * per-session state of its own.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.chat.data.RemoteChatDataSource
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.MessagesSelector
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.session.datasource.AbstractSessionDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import java.util.Date

class DefaultRemoteChatDataSource(
    sessionManager: SessionManager
) : AbstractSessionDataSource(sessionManager), RemoteChatDataSource {
    /**
     * Filters the session event stream by payload class; events whose data is any other type,
     * including MessagesData and ChatDeletedData, are not emitted here.
     */
    override val events: Flow<Event> = events {
        it.data is RemoteChatApi.MessageSentData
                || it.data is RemoteChatApi.ChatsData
                || it.data is RemoteChatApi.ChatUpdatedData
                || it.data is RemoteChatApi.MessageReactionsUpdatedData
                || it.data is RemoteChatApi.MessageDeletedData
    }

    override suspend fun onSessionChanged() {
        logger.debug { "onSessionChanged" }
    }

    override suspend fun listMessages(
        selectors: Collection<MessagesSelector>
    ): List<ChatMessage> =
        invokeCommand<RemoteChatApi.MessagesData>(getMessages(selectors)).messages

    override suspend fun listChats(
        updatedSince: Date?
    ): List<Chat> = invokeCommand<RemoteChatApi.ChatsData>(
        getChats(updatedSince = updatedSince)
    ).chats

    /**
     * The server is asked for this chatId only, yet the reply is still searched by id, so a reply
     * lacking that chat yields null instead of an error.
     */
    override suspend fun getChat(chatId: ChatId): Chat? = invokeCommand<RemoteChatApi.ChatsData>(
        getChats(chatId)
    ).chats.find { chat -> chat.chatId == chatId }

    override suspend fun updateChat(chat: Chat): Chat {
        // With no read time there is nothing to send: the same chat instance is returned unchanged
        // and no command is issued.
        val readTime = chat.readTime ?: return chat
        return invokeCommand<RemoteChatApi.ChatUpdatedData>(
            updateChat(
                chat.chatId,
                readTime,
                chat.creationDate
            )
        ).chat
    }

    override suspend fun insertMessage(
        chatId: ChatId,
        chatMessage: ChatMessage
    ): Pair<Chat?, ChatMessage> {
        val data = invokeCommand<RemoteChatApi.MessageSentData>(
            sendMessage(
                chatId,
                chatMessage
            ),
            true
        )
        // The chat half of the pair may be null per the return type, while the message is always
        // present in the reply.
        return data.chat to data.message
    }

    override suspend fun updateMessageReactions(
        chatId: ChatId,
        messageId: String,
        reactions: List<String>
    ): Pair<Chat?, ChatMessage> {
        val data = invokeCommand<RemoteChatApi.MessageReactionsUpdatedData>(
            Command(
                "UpdateMessageReactions",
                data = RemoteChatApi.UpdateMessageReactionsData(
                    chatId = chatId,
                    messageId = messageId,
                    reactions = reactions
                )
            ),
            true
        )
        return data.chat to data.message
    }

    override suspend fun deleteMessage(
        chatId: ChatId,
        messageId: String
    ): Pair<Chat?, ChatMessage> {
        val data = invokeCommand<RemoteChatApi.MessageDeletedData>(
            Command(
                "DeleteMessage",
                data = RemoteChatApi.DeleteMessageData(
                    chatId = chatId,
                    messageId = messageId
                )
            ),
            true
        )
        return data.chat to data.message
    }

    override suspend fun deleteChat(
        chatId: ChatId
    ) {
        // The typed reply is requested but its contents are discarded; the function returns Unit
        // once invokeCommand completes.
        invokeCommand<RemoteChatApi.ChatDeletedData>(
            Command(
                "DeleteChat",
                data = RemoteChatApi.DeleteChatData(
                    chatId = chatId
                )
            ),
            true
        )
    }

    private fun getMessages(selectors: Collection<MessagesSelector>) = Command(
        "GetMessages",
        data = RemoteChatApi.GetMessagesData(
            selectors = selectors
        )
    )

    /**
     * Both filters default to null, so listChats sends only updatedSince and getChat sends only
     * chatId, leaving the other field null in the payload.
     */
    private fun getChats(chatId: ChatId? = null, updatedSince: Date? = null) = Command(
        "GetChats",
        data = RemoteChatApi.GetChatsData(
            chatId = chatId,
            updatedSince = updatedSince
        )
    )

    private fun updateChat(chatId: ChatId, readTime: Date, creationDate: Date? = null) = Command(
        "UpdateChat",
        data = RemoteChatApi.UpdateChatData(
            chatId = chatId,
            readTime = readTime,
            creationDate = creationDate
        )
    )

    /**
     * Copies the message fields into the outgoing payload, sending trimmedText rather than the raw
     * text, with chatId taken from the argument instead of the message.
     */
    private fun sendMessage(chatId: ChatId, chatMessage: ChatMessage) = Command(
        "SendMessage",
        data = RemoteChatApi.SendMessageData(
            messageId = chatMessage.messageId,
            chatId = chatId,
            context = chatMessage.context,
            type = chatMessage.type,
            text = chatMessage.trimmedText,
            payload = chatMessage.payload,
            sentTime = chatMessage.sentTime
        )
    )
}
