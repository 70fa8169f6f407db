/*
 * Sealed hierarchy of chat events, each pairing a ChatId with the Chat it concerns, so a when over
 * an event can cover every subtype without an else branch.
 */
package com.obledex.app.core.business.chat

import java.util.Date

sealed class ChatEvent {

    abstract val chatId: ChatId

    abstract val chat: Chat

    data class Message(
            override val chatId: ChatId,
            override val chat: Chat,
            val message: ChatMessage
    ) : ChatEvent()

    data class MessageSent(
            override val chatId: ChatId,
            override val chat: Chat,
            val message: ChatMessage
    ) : ChatEvent()

    data class MessagesAcknowledged(
            override val chatId: ChatId,
            override val chat: Chat
    ) : ChatEvent() {

        /**
         * Read from the carried chat each time instead of being stored, so it is null whenever
         * chat.readTime is null.
         */
        val readTime: Date?
            get() = chat.readTime

    }

    data class ChatHistoryDeleted(
            override val chatId: ChatId,
            override val chat: Chat
    ) : ChatEvent()

}
