/*
 * Wraps a user and its info into one list entry, reading most fields through, and fixes at
 * construction the sort timestamp and creation date that the friends mapper relies on.
 */
package com.obledex.app.feature.friends.domain

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.friends.UserInfo
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.User
import java.util.Date

data class UserItem(
    val user: User,
    val info: UserInfo,
) {
    val userId: String get() = user.userId
    val username: String get() = user.username
    val relationship: Relationship? get() = info.relationship

    val message: ChatMessage? get() = info.chat?.lastMessage
    val chat: Chat? get() = info.chat

    val lastGame: GamePackage? get() = info.lastGame

    /**
     * A missing chat counts as no unread messages, so in that case only an inverse friend request
     * can raise the flag.
     */
    val hasNotification get() = chat?.hasUnreadMessages == true || relationship is Relationship.InverseFriendRequest

    val timestamp: Long
    val creationDate: Date

    /**
     * With no chat message, an entry date of 100, no activity date and a login of 300, the
     * timestamp is 300; with nothing set it is 0.
     */
    init {
        // Last message time if any, otherwise the latest of membership, activity and login dates
        timestamp = info.chat?.lastMessage?.sentTime?.time
            ?: maxOf(relationship?.member?.entryDate?.time ?: 0L, user.lastActivityDate?.time ?: 0L, user.lastLoginDate?.time ?: 0L)
        creationDate = user.creationDate ?: Date(0)
    }

    override fun toString() = "UserItem(user=$username[$userId],hasNotification=$hasNotification),message=${message?.text},timestamp=${Date(timestamp)}"

}
