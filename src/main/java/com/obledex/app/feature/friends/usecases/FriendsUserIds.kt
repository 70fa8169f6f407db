package com.obledex.app.feature.friends.usecases

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.group.recentUserIds

/**
 * The users that the friends list is loaded for.
 */
internal class FriendsUserIds(val userIds: Set<String>)

/**
 * Friends and the actor's own friend requests, the users whose friend group invites the actor,
 * recent opponents and the partners of the actor's one-on-one chats.
 */
internal fun Collection<Group>.mapToFriendsUserIds(actorUserId: String, chats: Collection<Chat>): FriendsUserIds {
    val inverseFriendRequests = filter { group ->
        group.type == GroupType.Friend && group.groupId != actorUserId &&
            group.members.any { it.userId == actorUserId && it.role == MemberRole.Invitee }
    }.map { it.groupId }
    val chatPartners = chats.mapNotNull { (it.chatId as? ChatId.Direct)?.oneOnOneChatPartner(actorUserId) }
    return FriendsUserIds(
        friendUserIds(actorUserId, withFriendRequests = true) + inverseFriendRequests + recentUserIds(actorUserId) + chatPartners
    )
}
