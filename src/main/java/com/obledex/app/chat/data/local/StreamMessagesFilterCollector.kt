/*
 * Passes on only the message-update events for one chat to the downstream collector.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.ChatId
import kotlinx.coroutines.flow.FlowCollector

internal class StreamMessagesFilterCollector<T>(
    private val collector: FlowCollector<ChatDataSourceEvent.ChatMessagesUpdated>,
    private val chatId: ChatId,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // This cast throws ClassCastException on any other type, so upstream must carry only these
        // events.
        val event = value as ChatDataSourceEvent.ChatMessagesUpdated
        if (event.chatId == chatId) collector.emit(event)
    }
}
