/*
 * Chat item for a friend, keyed and timed by the friend member; it uses the same member{…} id form
 * as ChatMemberItem, and a missing entry date yields timestamp 0.
 */
package com.obledex.app.chat.model

import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.User

data class ChatFriendshipItem(val relationship: Relationship.Friend, override val senderUser: User?) : ChatItem {
    override val id: String = "member{${relationship.member.userId}}"

    override val timestamp: Long
        get() = relationship.member.entryDate?.time ?: 0L
}
