/*
 * Turns each incoming map of groups into the chat ids of its public groups and emits that list
 * downstream.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.groupChatId
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import kotlinx.coroutines.flow.FlowCollector

internal class ChatManagerStartGroupIdsCollector(
    private val downstream: FlowCollector<List<ChatId.Group>>,
) : FlowCollector<Map<*, Group>> {

    override suspend fun emit(value: Map<*, Group>) {
        // Keys are ignored, and an empty or all-private map still emits an empty list.
        val groupsIds = value.values.mapNotNull { group ->
            if (group.type == GroupType.Public) {
                groupChatId(group)
            } else {
                null
            }
        }
        downstream.emit(groupsIds)
    }
}
