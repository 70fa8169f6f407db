package com.obledex.app.business.notifications.friendship.bloc

import kotlinx.coroutines.CoroutineScope

internal class ObserveInvitationAcceptedBlock(
    private val manager: FriendshipManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The passed scope is not used; this runs where invoked.
        manager.observeInvitationAccepted()
    }
}
