/*
 * Gives collectors an extension invoke that takes a list of group chat ids and forwards everything
 * from a ChatIdsMapFlow built over the application's resumed lifecycle states.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.business.chat.ChatId
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class ChatManagerStartGroupsFlatMap(
    private val manager: DefaultChatManager,
) {

    suspend fun FlowCollector<List<ChatId.Group>>.invoke(groups: List<ChatId.Group>) {
        // Only lifecycle states where the application is resumed
        val flow = ResumedStateFlow(manager.applicationLifecycle)
        emitAll(ChatIdsMapFlow(flow, groups))
    }
}
