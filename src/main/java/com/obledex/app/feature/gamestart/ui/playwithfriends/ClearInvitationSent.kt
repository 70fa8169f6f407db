/*
 * Copies a loaded state with its invitation-sent flag reset to null.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

private fun clearInvitationSent(loaded: PlayWithFriendsViewModel.State.Loaded): PlayWithFriendsViewModel.State {
    return loaded.copy(isInvitationSent = null)
}
