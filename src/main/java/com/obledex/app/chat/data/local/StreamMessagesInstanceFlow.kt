/*
 * A type-filter stage whose output holds only ChatMessagesUpdated values, so collectors that cast
 * to that type can follow it.
 */
package com.obledex.app.chat.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StreamMessagesInstanceFlow(
    private val upstream: Flow<Any?>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(StreamMessagesInstanceCollector(collector))
    }
}
