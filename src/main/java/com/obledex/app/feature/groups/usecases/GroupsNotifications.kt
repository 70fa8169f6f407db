/*
 * Holds group notification counts, their total, and a flag that is set by any pending room
 * invitation.
 */
package com.obledex.app.feature.groups.usecases

data class GroupsNotifications(
    val unreadChats: Int,
    val roomInvitations: Int,
    val unreadNews: Int,
) {
    val total: Int = unreadChats + roomInvitations + unreadNews
    val hasHighPriority: Boolean = roomInvitations > 0
}
