/*
 * Reducer that replaces any current state with InvitingUserNotFound, just as
 * InvitingUserNotFoundFunction does.
 */
package com.obledex.app.business.notifications.friendship.bloc

internal class InvitingUserNotFoundAltFunction : suspend (FriendshipState) -> FriendshipState {
    override suspend fun invoke(state: FriendshipState): FriendshipState = FriendshipState.InvitingUserNotFound
}
