/*
 * Chat item for a group member, keyed by the member's user id and timed by the entry date, with 0
 * when that date is missing.
 */
package com.obledex.app.chat.model

import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.user.User

data class ChatMemberItem (val member: Member, val memberUser: User, override val senderUser: User?) : ChatItem {
    override val id: String = "member{${member.userId}}"

    override val timestamp: Long
        get() = member.entryDate?.time ?: 0L

}
