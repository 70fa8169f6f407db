/*
 * Models a chat entry recording that a member joined.
 */
package com.obledex.app.chat.model

import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.user.User

data class MemberJoinedItem(
    val member: Member,
    val count: Int,
    override val senderUser: User,
) : ChatItem {
    /**
     * Two items for the same member userId share this id.
     */
    override val id: String = "member_joined{${member.userId}}"
    override val timestamp: Long get() = member.entryDate?.time ?: 0
}
