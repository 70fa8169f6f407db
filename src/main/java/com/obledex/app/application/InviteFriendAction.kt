/*
 * Opens a friendship invitation screen for one of the actor's friends. It looks up the actor's
 * friend ids, loads those users, picks one, then waits for the group map and returns silently
 * unless a private group whose id differs from the actor's id exists. Navigation receives a friend
 * group key built from the chosen user's id, plus that id again.
 */
package com.obledex.app.application

import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

suspend fun inviteFriendAction(
    debugComponent: EloDeveloperSettings,
) {
    val ownUserId = debugComponent.actorManager.actorUser().userId
    val userManager: UserManager = debugComponent.application.userManager
    val groupManager = debugComponent.application.groupManager
    val friendUserIds = groupManager.friendUserIds(
        userId = ownUserId,
    )
    // If no friends are found, users is empty and the elvis chain below ends the action without
    // navigating.
    val users = userManager.usersByUserId(
        userIds = friendUserIds
    )
    // Prefer another user that has a title, otherwise take any other user
    var friend: User = users.firstOrNull { user ->
        user.userId != ownUserId && user.title != null
    } ?: users.firstOrNull { user ->
        user.userId != ownUserId
    } ?: return
    val friendUserId = friend.userId
    // Suspends until the groups flow emits a non-null map, then uses only that first snapshot.
    val groups = debugComponent.application.groupManager.groups.filterNotNull().first()
    // Only continue when a matching private group exists
    groups.values.firstOrNull { group ->
        group.groupId != ownUserId && group.type == GroupType.Private
    } ?: return
    debugComponent.navigator.navigate(
        ScreenName.Friendship,
        FriendshipArgs.Invitation(
            Group.Key(GroupType.Friend, friendUserId),
            friendUserId,
            true,
        ),
    )
}
