/*
 * Cold flow that yields only the message updates for one chatId and collects upstream anew on each
 * collect.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.ChatId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StreamMessagesFilterFlow(
    private val upstream: Flow<Any?>,
    private val chatId: ChatId,
) : Flow<ChatDataSourceEvent.ChatMessagesUpdated> {
    override suspend fun collect(
        collector: FlowCollector<ChatDataSourceEvent.ChatMessagesUpdated>,
    ) {
        // Every upstream value must be ChatMessagesUpdated, or the cast fails.
        upstream.collect(StreamMessagesFilterCollector(collector, chatId))
    }
}
