/*
 * Counts of unread chats, room invitations and unread news, with their sum.
 */
package com.obledex.app.feature.groups.domain.usecases

data class GroupsNotifications(
    val unreadChats: Int,
    val roomInvitations: Int,
    val unreadNews: Int,
) {

    val total = unreadChats + roomInvitations + unreadNews

    val hasHighPriority = roomInvitations > 0

}
