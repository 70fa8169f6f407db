/*
 * Reducer that discards the incoming state and returns InvitationAccepted holding the actor and
 * user captured at construction.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.user.User

internal class InvitationAcceptedFunction(private val actorUser: User, private val user: User) :
        suspend (FriendshipState) -> FriendshipState {
    override suspend fun invoke(state: FriendshipState): FriendshipState =
            FriendshipState.InvitationAccepted(actorUser, user)
}
