/*
 * Immutable snapshot of groups and group chats, kept in two separately keyed maps that both
 * default to empty.
 */
package com.obledex.app.feature.groups.domain.models

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.group.Group

data class GroupsContent(
    val groups: Map<Group.Key, Group> = emptyMap(),
    val chats: Map<ChatId.Group, Chat> = emptyMap()
)
