/*
 * Keeps a per-collector chat list in step with data-source events, replacing or dropping chats by
 * chatId and sending a fresh copy after each change.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.Chat
import kotlinx.coroutines.channels.ProducerScope

// Applies the event to the cached chat list and sends a snapshot of it.
internal suspend fun ProducerScope<List<Chat>>.handleChatEvent(
    currentList: MutableList<Chat>,
    event: ChatDataSourceEvent,
) {
    // Event types other than ChatUpdated and ChatRemoved change nothing and send nothing.
    when (event) {
        is ChatDataSourceEvent.ChatUpdated -> {
            val mapped = event.chat.asChat()
            // Removing before adding leaves one entry per chatId, with the updated chat moved to
            // the end.
            currentList.removeAll { it.chatId == mapped.chatId }
            currentList.add(mapped)
            send(currentList.toList())
        }
        is ChatDataSourceEvent.ChatRemoved -> {
            currentList.removeAll { it.chatId == event.chatId }
            send(currentList.toList())
        }
        else -> {}
    }
}
