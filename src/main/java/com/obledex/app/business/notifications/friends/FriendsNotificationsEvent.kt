/*
 * Defines the closed set of inputs for friends notifications: presence changes, taps or dismissals
 * of a shown notification, and match, group and chat updates. Because the class is sealed, a
 * `when` over it can be exhaustive, so adding a subclass makes every such `when` handle it.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.user.UserOnlineStatus

sealed class FriendsNotificationsEvent {
    data class IsOnline(val userOnlineStatus: UserOnlineStatus) : FriendsNotificationsEvent()
    /**
     * An object rather than a data class because it carries no payload, so one shared instance
     * serves every occurrence.
     */
    object FriendshipAccepted : FriendsNotificationsEvent()
    data class NotificationClicked(val model: FriendsNotification) : FriendsNotificationsEvent()
    data class NotificationDismissed(val model: FriendsNotification) : FriendsNotificationsEvent()

    data class ActiveMatch(val match: Match) : FriendsNotificationsEvent()
    data class GroupMemberAdded(val group: Group, val member: Member) : FriendsNotificationsEvent()
    data class NewMessage(val chatId: ChatId, val chat: Chat, val message: ChatMessage) : FriendsNotificationsEvent()
    data class MessagesAcknowledged(val chatId: ChatId, val chat: Chat) : FriendsNotificationsEvent()

    /**
     * The notification defaults to null, so this event can be created with no argument.
     */
    data class TriggerDummyNotification(val notification: FriendsNotification? = null) : FriendsNotificationsEvent()
}
