/*
 * Builds a FriendshipState.Accept from captured data and marks whether the group is full.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

class AcceptFunction(
    val group: Group,
    val maxMemberCount: Int,
    val user: User,
    val title: Title?,
    val gamePackage: GamePackage?,
    val groupJoinToken: String?,
    val members: Map<String, User>,
    val activeMatchCount: Int,
    val isActorMember: Boolean,
    val actorUser: User,
) {
    /**
     * Only group.members other than the actor count toward the limit, not the members map: with
     * maxMemberCount 4, the actor plus four others gives 4 >= 4, so memberLimitReached is true.
     */
    suspend operator fun invoke(
        state: FriendshipState,
    ) = group.members.count { it.userId != actorUser.userId }.let { memberCount ->
        val filledUp = memberCount >= maxMemberCount
        FriendshipState.Accept(
            group = group,
            user = user,
            title = title,
            gamePackage = gamePackage,
            groupJoinToken = groupJoinToken,
            members = members,
            memberLimitReached = filledUp,
            activeMatchCount = activeMatchCount,
            isActorMember = isActorMember,
        )
    }
}
