/*
 * Holds one group row's display data and derives its stable id and notification level from the
 * group, the actor's membership and the chat. The notification rules check disabled first, so a
 * disabled item never notifies, whatever its chat or role.
 */
package com.obledex.app.feature.groups.domain.models

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.user.User

data class GroupItem(
    val group: Group,
    val onlineCount: Int = 0,
    val chat: Chat? = null,
    val lastChatMessageSender: User? = null,
    val matchOffer: MatchInput? = null,
    val gamePackage: GamePackage? = null,
    val actorMember: Member? = null,
    val actorInviter: User? = null,
    val lastChatMessage: ChatMessage? = null,
    val memberUsers: List<User> = emptyList(),
    val disabled: Boolean = false,
    val timestamp: Long
) {
    /**
     * Type and group id together, so a type T with groupId "42" gives "T[42]".
     */
    val id: String = "${group.type}[${group.groupId}]"

    /**
     * An invitee role outranks unread chat, so an invited actor with unread messages gets
     * HighPriority.
     */
    val notification: Notification = when {
        disabled -> Notification.None
        actorMember?.role == MemberRole.Invitee -> Notification.HighPriority
        chat?.hasUnreadMessages == true -> Notification.Normal
        else -> Notification.None
    }

    /**
     * Unlike notification, this ignores disabled, so it can be true while notification is None.
     */
    val hasNotification
        get() = chat?.hasUnreadMessages == true || actorMember?.role == MemberRole.Invitee

    override fun toString() = "Groupitem{${group.type}[${group.groupId}]"

    enum class Notification { None, Normal, HighPriority }

}
