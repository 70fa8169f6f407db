/*
 * Ignores the incoming state and always yields the InvitingUserNotFound state.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

internal suspend fun FriendshipViewModel.invitingUserNotFoundSecond(
    state: FriendshipState,
): FriendshipState {

    return FriendshipState.InvitingUserNotFound
}
