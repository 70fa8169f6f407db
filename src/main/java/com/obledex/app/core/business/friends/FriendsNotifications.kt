/*
 * Holds unread-chat and friend-request counts, with a derived total and a priority flag.
 */
package com.obledex.app.core.business.friends

data class FriendsNotifications(val unreadChats: Int, val friendRequests: Int) {
    val total: Int = unreadChats + friendRequests

    val hasHighPriority: Boolean = friendRequests > 0
}
