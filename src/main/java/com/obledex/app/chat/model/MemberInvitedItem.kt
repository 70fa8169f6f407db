/*
 * Models a chat entry recording that a member was invited.
 */
package com.obledex.app.chat.model

import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.user.User

data class MemberInvitedItem(
    val member: Member,
    val memberUser: User,
    val count: Int,
    override val senderUser: User,
) : ChatItem {
    override val id: String = "member_invited{${member.userId}}"
    /**
     * Falls back to 0 when the member has no entry date.
     */
    override val timestamp: Long get() = member.entryDate?.time ?: 0
}
