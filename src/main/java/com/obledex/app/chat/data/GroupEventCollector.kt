/*
 * Reacts to group events by removing the matching group chat from the chat manager. A group
 * deletion always removes its chat, while a member removal does so only for the current actor
 * user. Each removal runs in a new coroutine on the given scope, so emit returns before it
 * finishes and removals may overlap.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.group.GroupEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private class GroupEventCollector(
    private val scope: CoroutineScope,
    private val manager: DefaultChatManager,
) : FlowCollector<GroupEvent> {
    override suspend fun emit(event: GroupEvent) {
        when (event) {
            is GroupEvent.GroupDeleted -> scope.launch {
                // Group chat ids pair type and id, taken here from the event and below from its
                // nested group.
                val chatId = ChatId.Group(event.groupType, event.groupId)
                manager.logger.debug { "onGroupDeleted: removing chat $chatId" }
                manager.removeChat(chatId)
            }
            is GroupEvent.GroupMemberRemoved -> {
                // Only the current user's own removal drops the group chat.
                if (event.member.userId == manager.actorManager.actorUser().userId) {
                    scope.launch {
                        val chatId = ChatId.Group(event.group.type, event.group.groupId)
                        manager.logger.debug { "onGroupMemberRemoved: removing chat $chatId" }
                        manager.removeChat(chatId)
                    }
                }
            }
            else -> Unit
        }
    }
}
