/*
 * Cold flow that emits one ChatMessage list per upstream event; upstream must already hold only
 * ChatMessagesUpdated values.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.ChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StreamMessagesMapFlow(
    private val upstream: Flow<Any?>,
) : Flow<List<ChatMessage>> {
    override suspend fun collect(collector: FlowCollector<List<ChatMessage>>) {
        upstream.collect(StreamMessagesMapCollector(collector))
    }
}
