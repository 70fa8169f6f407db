/*
 * Builds the Accept state from group, user and member data loaded elsewhere. Of the previous
 * state, only its game package is carried over, and a null user or join token is passed through as
 * is.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

internal suspend fun FriendshipViewModel.buildAcceptState(
    state: FriendshipState,
    group: Group,
    maxMemberCount: Int,
    user: User?,
    groupJoinToken: String?,
    members: Map<String, User>,
    activeMatchCount: Int,
    isActorMember: Boolean,
    actorUser: User
) : FriendshipState {

    // Example: five members including the actor, with maxMemberCount 4, count as 4, and 4 >= 4
    // marks the limit reached. A maxMemberCount of 0 always marks it reached.
    return FriendshipState.Accept(
        group = group,
        gamePackage = state.gamePackage,
        user = user,
        groupJoinToken = groupJoinToken,
        members = members,
        activeMatchCount = activeMatchCount,
        // the limit counts every group member except the actor
        memberLimitReached = group.members.count { member ->
            member.userId != actorUser.userId
        } >= maxMemberCount,
        isActorMember = isActorMember
    )
}
