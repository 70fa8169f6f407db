/*
 * Wraps a flow of group maps so that each collector receives, for every emitted map, the list of
 * public group chat ids.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatManagerStartGroupIdsFlow(
    private val source: Flow<Map<*, Group>>,
) : Flow<List<ChatId.Group>> {

    override suspend fun collect(collector: FlowCollector<List<ChatId.Group>>) {
        source.collect(ChatManagerStartGroupIdsCollector(collector))
    }
}
