/*
 * Returns InvitingUserNotFound whatever the given state is, without reading it.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

internal suspend fun FriendshipViewModel.invitingUserNotFoundFirst(
    state: FriendshipState,
    ): FriendshipState {

    return FriendshipState.InvitingUserNotFound
}
