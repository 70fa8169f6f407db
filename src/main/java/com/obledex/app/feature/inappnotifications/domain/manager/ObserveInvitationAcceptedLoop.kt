/*
 * Suspends on the receiver's observeInvitationAccepted and returns once that call returns.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

private suspend fun FriendshipManager.observeInvitationAcceptedLoop() {
    observeInvitationAccepted()
}
