/*
 * Builds the InvitationAccepted state by pairing the actor with the inviting user. The previous
 * state is not read.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

import com.obledex.app.core.business.user.User

internal suspend fun FriendshipViewModel.invitationAcceptedState(
    state: FriendshipState,
    actorUser: User,
    invitingUser: User
): FriendshipState {
    return FriendshipState.InvitationAccepted(
        actor = actorUser,
        user = invitingUser,
    )
}
