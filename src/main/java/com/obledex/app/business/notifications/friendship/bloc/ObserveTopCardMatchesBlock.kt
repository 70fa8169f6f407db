/*
 * A suspending block that delegates entirely to FriendshipManager.observeTopCardMatches and
 * returns once that call returns.
 */
package com.obledex.app.business.notifications.friendship.bloc

import kotlinx.coroutines.CoroutineScope

internal class ObserveTopCardMatchesBlock(
    private val manager: FriendshipManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.observeTopCardMatches()
    }
}
