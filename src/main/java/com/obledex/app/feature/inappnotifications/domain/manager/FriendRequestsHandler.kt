/*
 * Handles pending invitations for the acting user, one at a time. Each call computes the blacklist
 * from the supplied groups and deletes stored request keys that end in ":inverse" and match no
 * current group's inverse key. It then walks the groups where the user is invited and no key is
 * stored. Invitations whose invitor is missing, deleted, suspended or blacklisted are marked and
 * the user leaves the group. Any other invitation is marked once a notification may be shown, and
 * the Friendship screen opens; the loop waits for its result before the next invitation.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.components.navigator.awaitAny
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.datastore.all
import com.obledex.app.core.datastore.get
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toMap

internal class FriendRequestsHandler(
    private val actorUserId: String,
    private val friendshipManager: FriendshipManager,
) {
    suspend operator fun invoke(groups: Map<Group.Key, Group>) {
        // Computed once per call and reused by every blacklist check in the loop below.
        val blacklistedUserIds = groups.values
            .blacklist(actorUserId, true)

        val acceptedRequests = groups.values
            .toMap { key -> with(friendshipManager) { key.getInverseKey() } }

        // drop stored request keys whose group is no longer present
        friendshipManager.friendshipRequests.all<String>()
            .filter { it.endsWith(":inverse") }
            .filter { !acceptedRequests.containsKey(it) }
            .forEach { friendshipManager.friendshipRequests.remove(it) }

        val newRequests = groups.values
            .filter {
                // Skipping groups that already have a stored key means each invitation is handled
                // at most once while its key remains.
                it.isInvited(actorUserId) &&
                    friendshipManager.friendshipRequests.get<String?>(with(friendshipManager) { it.getInverseKey() }) == null
            }

        // Each key is stored once the request is rejected or about to be shown, so it is not picked
        // up again on a later pass; only keys still in acceptedRequests survive the
        // cleanup.
        for (group in newRequests) {
            val inverseKey = with(friendshipManager) { group.getInverseKey() }
            // A Friend group without an owner uses its groupId as the invitor's user id; any other
            // type without an owner gives null and is rejected below.
            val invitorUserId = group.owner?.userId ?: group.groupId.takeIf { group.type == GroupType.Friend }
            val invitor = invitorUserId?.let { key -> friendshipManager.userManager.userByUserId(key) }

            if (invitor == null || invitor.isDeleted || invitor.isSuspended(EloClock.currentTimeMillis())) {
                friendshipManager.logger.debug { "received request from ${group.type}:${group.groupId}; owner is suspended/deleted" }
                friendshipManager.friendshipRequests.put(inverseKey, inverseKey)
                // The key is stored first and a failed removal is swallowed, so one failure
                // neither stops the loop nor retries this group.
                runCatching { friendshipManager.groupManager.removeMemberFromGroup(group, actorUserId) }
                continue
            }

            if (with(friendshipManager) { group.isInvitorBlacklisted(actorUserId, blacklistedUserIds) }) {
                friendshipManager.logger.debug { "received request from ${group.type}:${group.groupId}; invited is blacklisted" }
                friendshipManager.friendshipRequests.put(inverseKey, inverseKey)
                runCatching { friendshipManager.groupManager.removeMemberFromGroup(group, actorUserId) }
                continue
            }

            friendshipManager.logger.debug { "received request from ${group.type}:${group.groupId}" }
            // If this wait is cancelled, no key has been stored yet, so a later pass picks the
            // invitation up again.
            friendshipManager.awaitCanDisplayNotification()
            friendshipManager.friendshipRequests.put(inverseKey, inverseKey)

            val result = navigationResult()
            val invite = FriendshipArgs.Invitation(
                group.key,
                with(friendshipManager) { group.invitor(actorUserId) },
            )
            friendshipManager.navigator.navigate(ScreenName.Friendship, invite, result)
            // Waiting here keeps a single Friendship screen open at a time.
            result.awaitAny()
        }
    }
}
