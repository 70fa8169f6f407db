/*
 * Copies a loaded state with the invitation marked as not sent, using false rather than null.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

private fun withInvitationSentFalse(loaded: PlayWithFriendsViewModel.State.Loaded): PlayWithFriendsViewModel.State {
    return loaded.copy(isInvitationSent = false)
}
