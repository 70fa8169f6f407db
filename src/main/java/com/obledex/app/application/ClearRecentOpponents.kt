/*
 * Removes every member except the acting user from that user's recent-opponent group, then shows a
 * confirmation snackbar.
 */
package com.obledex.app.application

import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.GroupType

internal class ClearRecentOpponents(private val settings: EloDeveloperSettings) {
    suspend fun run() {
        val me = settings.actorManager.actorUser()
        val groupManager = settings.application.groupManager
        // The user's own recent-opponent group has the user's id as its group id
        val existing = groupManager.listGroups(GroupType.RecentOpponent)
            .find { it.groupId == me.userId } ?: return
        // The acting user stays in the group; each other member is removed with its own call.
        val others = existing.members.filter { it.userId != me.userId }
        for (member in others) {
            settings.application.groupManager.removeMemberFromGroup(existing, member.userId)
        }
        settings.snackbarManager.show(text = "Recent opponents cleared")
    }
}
