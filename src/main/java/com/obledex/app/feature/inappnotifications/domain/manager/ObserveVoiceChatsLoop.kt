/*
 * Suspends on the receiver's observeVoiceChats and returns once that call returns.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

private suspend fun FriendshipManager.observeVoiceChatsLoop() {
    observeVoiceChats()
}
