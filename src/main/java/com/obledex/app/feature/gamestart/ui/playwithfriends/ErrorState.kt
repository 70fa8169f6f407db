/*
 * Returns the view model's Error state, which is built from no input.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

private fun errorState(): PlayWithFriendsViewModel.State {
    return PlayWithFriendsViewModel.State.Error
}
