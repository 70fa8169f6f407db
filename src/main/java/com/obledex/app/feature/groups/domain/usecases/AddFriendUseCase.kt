/*
 * Sends or accepts a friend invitation between two users by reading all groups, classifying their
 * relationship, and then changing group membership to match. Existing friendships and outgoing
 * requests are left unchanged. A pending incoming request is accepted by promoting the actor in
 * the other user's friend group. Otherwise the other user is added as an invitee to the actor's
 * friend group, subject to a configured limit. On success the relationship is recomputed from a
 * fresh group list.
 */
package com.obledex.app.feature.groups.domain.usecases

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

class AddFriendUseCase(private val groupManager: GroupManager, private val configManager: ConfigManager, private val dialogManager: DialogManager, private val context: Context) {
    suspend operator fun invoke(actorUserId: String, userId: String): Result<Relationship?> {

        val allGroups = groupManager.listGroups()

        val rsh = Relationship.valueOf(actorUserId, userId, allGroups)

        // requireNotNull throws if the actor has no Friend group whose groupId equals their user
        // id; this runs outside runCatching, so it propagates instead of becoming a failed Result.
        val friendGroup = requireNotNull(allGroups.firstOrNull { it.type == GroupType.Friend && it.groupId == actorUserId })
        val inverseFriendGroup = allGroups.firstOrNull { it.type == GroupType.Friend && it.groupId == userId }

        when {
            rsh is Relationship.Friend -> Unit
            rsh is Relationship.FriendRequest -> Unit
            // The other user already invited us: accept by becoming a member of their friend group
            rsh is Relationship.InverseFriendRequest && inverseFriendGroup != null -> {
                val exc = kotlin.runCatching {
                    groupManager.changeMemberRole(inverseFriendGroup.key, actorUserId, MemberRole.Member)
                }.exceptionOrNull()

                if (exc != null) {
                    // A cancellation gets no error dialog but is still returned as a failure.
                    if (exc !is CancellationException)
                        dialogManager.showError(exc)
                    return Result.failure(exc)
                }
            }
            else -> {
                val friendLimit = configManager.appConfiguration.limits?.groupFriend
                // The check counts current members, so with a limit of 50 and 50 members no invite
                // is sent; a null limit skips the check.
                if (friendLimit != null && friendGroup.members.size >= friendLimit) {
                    val exc = Throwable()
                    val message = context.getString(R.string.add_friend_use_case_limit_reached_message, friendLimit)
                    val title = context.getString(R.string.add_friend_use_case_limit_reached_title)
                    dialogManager.showError(exc, title, message)
                    return Result.failure(exc)
                }


                val exc = kotlin.runCatching {
                    groupManager.addMemberToGroup(friendGroup, userId, role = MemberRole.Invitee)
                }.exceptionOrNull()

                if (exc != null) {
                    if (exc !is CancellationException)
                        dialogManager.showError(exc)
                    return Result.failure(exc)
                }
            }
        }

        // The group list is read again so the returned relationship includes the membership change
        // just made.
        return Result.success(Relationship.valueOf(actorUserId, userId, groupManager.listGroups()))
    }
}
