/*
 * Defines a closed set of local chat-storage change events: a chat entity updated, a chat removed
 * by its id, or a chat's messages updated with a list.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.ChatId

sealed interface ChatDataSourceEvent {

    data class ChatUpdated(val chat: ChatEntity) : ChatDataSourceEvent

    data class ChatRemoved(val chatId: ChatId) : ChatDataSourceEvent

    data class ChatMessagesUpdated(
        val chatId: ChatId,
        val messages: List<ChatMessageEntity>
    ) : ChatDataSourceEvent
}
