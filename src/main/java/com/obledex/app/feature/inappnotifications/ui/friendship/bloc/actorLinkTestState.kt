/*
 * Always returns ActorLinkTest and never reads the state it is given.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

internal suspend fun FriendshipViewModel.actorLinkTestState(
    state: FriendshipState,
): FriendshipState {
    return FriendshipState.ActorLinkTest
}
