/*
 * Callback that sends the InvitedMeToElo event, then calls the dismiss callback, and finally shows
 * the invite success message through the snackbar manager.
 */
package com.obledex.app.feature.user.ui.profile.ui

import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent

private class InvitedMeToEloClick(
    private val onEvent: (UserProfileEvent) -> Unit,
    private val onDismissRequest: () -> Unit,
    private val snackbarManager: SnackbarManager,
) : () -> Unit {
    override fun invoke() {
        onEvent(UserProfileEvent.InvitedMeToElo)
        onDismissRequest()
        snackbarManager.show(R.string.user_profile_invited_me_to_elo_success)
    }
}
