/*
 * Shows pending group invitations as Friendship dialogs, one at a time. The class only forwards to
 * manager.observeFriendRequests, while the top-level function does the work. It computes the
 * blacklist and prunes stale inverse keys from the friendshipRequests store. It then picks invited
 * groups that have not been shown yet. For each group it waits until a notification may be
 * displayed, records the group's inverse key, opens the dialog and suspends until a non-null
 * result arrives.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.toMap
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull

internal class ObserveFriendRequestsBlock(
    private val manager: FriendshipManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.observeFriendRequests()
    }
}

internal suspend fun observeFriendRequestsBlock(
    groupMap: Map<Group.Key, Group>,
    actorUserId: String,
    manager: FriendshipManager,
) {
    val blacklistedUserIds = blacklist(groupMap.values, actorUserId, true)
    // Built by toMap from each current group's inverse key; the pruning below tests stored keys
    // against it.
    val lookup = groupMap.values.toMap { group -> manager.getInverseKey(group) }
    // Drop stored inverse keys whose group is no longer present
    manager.friendshipRequests.all<String>(typeOf<String>())
        .filter { key -> key.endsWith(":inverse") }
        .filter { key -> !lookup.containsKey(key) }
        .forEach { key -> manager.friendshipRequests.remove(key) }
    // A group qualifies only if the actor is invited, the invitor is not blacklisted and no
    // inverse key is stored for it yet.
    val inviteGroups = groupMap.values.filter { group ->
        group.isInvited(actorUserId) && !manager.isInvitorBlacklisted(group, actorUserId, blacklistedUserIds)
            && manager.friendshipRequests.get<String>(manager.getInverseKey(group), typeOf<String>(), false) == null
    }
    for (group in inviteGroups) {
        manager.logger.debug { "Showing friend request of group ${group.key}" }
        manager.awaitCanDisplayNotification(actorUserId)
        // The key is stored before the dialog opens, with the key as its own value, so a later
        // pass skips this group even if the dialog never answers.
        manager.friendshipRequests.put(manager.getInverseKey(group), manager.getInverseKey(group))
        val localResults = navigationResult()
        val args = FriendshipArgs.Invitation(
            group.key,
            manager.invitor(group, actorUserId),
        )
        manager.navigator.navigate(ScreenName.Friendship, args, localResults, NavigationHost.Dialog)
        // Suspends until the first non-null result, so the next invitation waits for this dialog
        // to yield one.
        localResults.firstOrNull { result -> result != null }
    }
}
