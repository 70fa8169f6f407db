/*
 * Drops every upstream value that is not ChatMessagesUpdated and passes matching values on
 * unchanged.
 */
package com.obledex.app.chat.data.local

import kotlinx.coroutines.flow.FlowCollector

internal class StreamMessagesInstanceCollector<T>(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is ChatDataSourceEvent.ChatMessagesUpdated) collector.emit(value)
    }
}
