/*
 * A suspending block that delegates entirely to FriendshipManager.observeVoiceChats and returns
 * once that call returns.
 */
package com.obledex.app.business.notifications.friendship.bloc

import kotlinx.coroutines.CoroutineScope

internal class ObserveVoiceChatsBlock(
    private val manager: FriendshipManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.observeVoiceChats()
    }
}
