/*
 * Sends a friend request from the actor to the target user, or accepts the target's pending
 * request, depending on the Relationship derived from the current group list. The groups are
 * listed once to classify the pair. The matching branch changes at most one membership. On success
 * the groups are listed again, so the returned Relationship reflects the new state.
 */
package com.obledex.app.feature.groups.usecases

import android.content.Context
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.group.addMemberToGroup
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.feature.groups.R
import java.util.concurrent.CancellationException

/**
 * Triggers friend request or invites to groups as appropriate, as described in [Relationship].
 * It takes in consideration also the inverse connections and adapts, accepting a previous connection instead of going for another request.
 * This use case fail is just intercepted and showed to the user, so this is not a resilient use case.
 */
class AddFriendUseCase(
    private val groupManager: GroupManager,
    private val configManager: ConfigManager,
    private val dialogManager: DialogManager,
    private val context: Context
) {

    /**
     * Failures come back as Result.failure after an error dialog; a CancellationException is
     * returned without one.
     */
    suspend operator fun invoke(actorUserId: String, userId: String): Result<Relationship> {
        val groups = groupManager.listGroups()
        val relationship = Relationship.valueOf(
            actorUserId = actorUserId,
            targetUserId = userId,
            groups = groups
        )

        // Precondition: the actor must own a Friend group whose groupId is the actor's id.
        // Otherwise requireNotNull throws here, even when the pair is already friends.
        val friendsGroup = requireNotNull(groups.firstOrNull { it.type == GroupType.Friend && it.groupId == actorUserId })
        val inverseFriendsGroup = groups.firstOrNull { it.type == GroupType.Friend && it.groupId == userId }

        val throwable = when {
            // Relation exists, skip and return gracefully
            relationship is Relationship.Friend ||
                relationship is Relationship.FriendRequest -> return Result.success(
                Relationship.valueOf(
                    actorUserId = actorUserId,
                    targetUserId = userId,
                    groups = groupManager.listGroups()
                )
            )

            // The target already invited the actor, so making the actor a Member of the target's
            // Friend group accepts that invite instead of sending a second request. If that group
            // is missing from the list, the else branch sends a fresh invite.
            relationship is Relationship.InverseFriendRequest && inverseFriendsGroup != null -> try {
                groupManager.changeMemberRole(
                    groupKey = inverseFriendsGroup.key,
                    memberUserId = actorUserId,
                    role = MemberRole.Member
                )
                null
            } catch (throwable: Throwable) {
                if (throwable !is CancellationException) {
                    dialogManager.showError(throwable)
                }
                throwable
            }

            else -> {
                // A null limits object or null groupFriend skips the check. With groupFriend = 50
                // and 50 current members, 50 >= 50 refuses the invite.
                val groupFriend = configManager.appConfiguration().limits?.groupFriend
                if (groupFriend != null && friendsGroup.members.size >= groupFriend) {
                    val throwable = Throwable()
                    dialogManager.showError(
                        throwable,
                        title = context.getString(R.string.add_friend_use_case_limit_reached_title),
                        message = context.getString(
                            R.string.add_friend_use_case_limit_reached_message,
                            groupFriend
                        )
                    )
                    return Result.failure(throwable)
                }

                try {
                    // Adding the target as Invitee in the actor's Friend group is the pending
                    // friend request.
                    groupManager.addMemberToGroup(
                        friendsGroup,
                        userId,
                        MemberRole.Invitee,
                    )
                    null
                } catch (throwable: Throwable) {
                    if (throwable !is CancellationException) {
                        dialogManager.showError(throwable)
                    }
                    throwable
                }
            }
        }

        // The groups are re-listed because the membership just changed.
        return if (throwable == null) {
            Result.success(
                Relationship.valueOf(
                    actorUserId = actorUserId,
                    targetUserId = userId,
                    groups = groupManager.listGroups()
                )
            )
        } else {
            Result.failure(throwable)
        }
    }
}
