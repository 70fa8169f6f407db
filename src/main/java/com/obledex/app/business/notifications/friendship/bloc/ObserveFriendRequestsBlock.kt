package com.obledex.app.business.notifications.friendship.bloc

import kotlinx.coroutines.CoroutineScope

internal class ObserveFriendRequestsBlock(
    private val manager: FriendshipManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Ignores the given scope and suspends in the caller's coroutine.
        manager.observeFriendRequests()
    }
}
