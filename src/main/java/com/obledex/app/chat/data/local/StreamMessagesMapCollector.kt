/*
 * Turns each message-update event into its list of ChatMessage values in the same order; any other
 * value fails the cast.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.ChatMessage
import kotlinx.coroutines.flow.FlowCollector

internal class StreamMessagesMapCollector<T>(
    private val collector: FlowCollector<List<ChatMessage>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val event = value as ChatDataSourceEvent.ChatMessagesUpdated
        collector.emit(event.messages.map { it.getChatMessage() })
    }
}
