/*
 * Sets the acting user's role to Member in the group held by the Accept state, through the
 * application's group manager.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.user.User

class FriendshipBlocAcceptInvitationError3(
    val bloc: FriendshipBloc,
    val currentState: FriendshipState.Accept,
    val actorUser: User,
) {
    suspend operator fun invoke() {
        // The group comes from the state, but the user id comes from actorUser, not from the
        // invited user.
        bloc.application.groupManager.changeMemberRole(
            groupKey = currentState.group.key,
            userId = actorUser.userId,
            role = MemberRole.Member,
        )
    }
}
