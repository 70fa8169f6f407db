package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId

import kotlinx.coroutines.flow.FlowCollector

// Emits only the chats with unread messages, keyed by chat id.
internal class ChatMapCollector(
    private val collector: FlowCollector<Map<ChatId, Chat>>
) : FlowCollector<List<Chat>> {
    override suspend fun emit(value: List<Chat>) {
        // Drops chats without unread messages; for a repeated chat id, the later chat wins.
        collector.emit(value.mapNotNull { chat ->
            chat.takeIf { it.hasUnreadMessages }?.let {
                chat.chatId to it
            }
        }.associate { it })
    }
}
