package com.obledex.app.chat.data

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.android.lifecycle.EloLifecycle
import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector that maps lifecycle state events to a fixed list of chat IDs.
 *
 * This is used in the ChatManager to map lifecycle state changes to chat IDs.
 */
internal class ChatIdsMapCollector<T : EloLifecycle.State>(
    private val downstream: FlowCollector<List<ChatId.Group>>,
    private val chatIds: List<ChatId.Group>,
) : FlowCollector<T> {

    /**
     * Ignores the incoming state, so every upstream emission, repeated or not, sends the same
     * chatIds list downstream, even when that list is empty.
     */
    override suspend fun emit(value: T) =
        downstream.emit(chatIds)
}
