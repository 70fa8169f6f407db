/*
 * Reducer that ignores its input state and always returns the InvitingUserNotFound state.
 */
package com.obledex.app.business.notifications.friendship.bloc

internal class InvitingUserNotFoundFunction : suspend (FriendshipState) -> FriendshipState {
    override suspend fun invoke(state: FriendshipState): FriendshipState = FriendshipState.InvitingUserNotFound
}
