/*
 * Suspends on the receiver's observeFriendRequests and returns once that call returns.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

private suspend fun FriendshipManager.observeFriendRequestsLoop() {
    observeFriendRequests()
}
