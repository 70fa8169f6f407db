package com.obledex.app.chat.data

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.android.lifecycle.EloLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow wrapper that maps lifecycle state events to a fixed list of chat IDs.
 */
internal class ChatIdsMapFlow(
    private val upstream: Flow<EloLifecycle.State>,
    private val chatIds: List<ChatId.Group>,
) : Flow<List<ChatId.Group>> {

    /**
     * Registers the [collector] into the upstream flow.
     */
    override suspend fun collect(collector: FlowCollector<List<ChatId.Group>>) =
        upstream.collect(ChatIdsMapCollector(collector, chatIds))
}
