/*
 * Turns a flow of chat lists into a flow of one chat: each list emits its first chat with a
 * matching id, or nothing if none matches.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ChatFlow(
    private val source: Flow<List<Chat>>,
    private val chatId: ChatId,
) : Flow<Chat> {

    override suspend fun collect(collector: FlowCollector<Chat>) {
        source.collect { chats ->
            val chat = chats.find { it.chatId == chatId }
            if (chat != null) {
                collector.emit(chat)
            }
        }
    }
}
