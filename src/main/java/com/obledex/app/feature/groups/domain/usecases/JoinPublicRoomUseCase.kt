/*
 * Adds the current actor to a group as a plain member and checks the actor against a limit on open
 * groups. canJoinGroup counts the open groups where the actor is a member but not the owner. Once
 * that count reaches the configured limit, it returns a disabled result carrying the limit;
 * otherwise it returns null.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.addMemberToGroup
import com.obledex.app.core.business.group.groups
import com.obledex.app.feature.groups.domain.models.JoinPublicRoomDisabled

class JoinPublicRoomUseCase(
    private val groupManager: GroupManager,
    private val actorManager: ActorManager,
    private val configManager: ConfigManager
) {

    /**
     * requireNotNull throws IllegalArgumentException when addMemberToGroup returns null, so
     * callers get either the updated group or an exception.
     */
    suspend operator fun invoke(group: Group): Group =
        requireNotNull(groupManager.addMemberToGroup(group, userId = actorManager.actorUser().userId, MemberRole.Member))

    suspend fun canJoinGroup(group: Group): JoinPublicRoomDisabled? {
        // Uses 10 when the configuration has no limits or no openGroups value.
        val limit = configManager.appConfiguration.limits?.openGroups ?: 10
        val actor = actorManager.actorUser()
        // Open groups the actor belongs to without owning them
        val onwedOrJoinedGroupCount = groupManager.groups()
            .values
            .asSequence()
            .filter { it.attributes?.openGroup == true }
            .map { g -> g.members.firstOrNull { it.userId == actor.userId } }
            .count { it != null && it.role != MemberRole.Owner }

        // With a limit of 10, a count of 10 yields JoinPublicRoomDisabled(10), while a count of 9
        // yields null.
        return JoinPublicRoomDisabled(limit).takeIf { onwedOrJoinedGroupCount >= limit }
    }

}
