/*
 * Suspends on the receiver's observeTopCardMatches and returns once that call returns.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

private suspend fun FriendshipManager.observeTopCardMatchesLoop() {
    observeTopCardMatches()
}
