/*
 * A state reducer that ignores the current state and always returns ActorLinkTest.
 */
package com.obledex.app.business.notifications.friendship.bloc

internal class ActorLinkTestFunction : suspend (FriendshipState) -> FriendshipState {
    override suspend fun invoke(state: FriendshipState): FriendshipState = FriendshipState.ActorLinkTest
}
