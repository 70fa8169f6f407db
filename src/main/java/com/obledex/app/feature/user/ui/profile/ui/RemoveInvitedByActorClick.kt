/*
 * Callback that calls the dismiss callback first, and only after that sends the
 * RemoveInvitedByActor event through onEvent.
 */
package com.obledex.app.feature.user.ui.profile.ui

import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent

private class RemoveInvitedByActorClick(
    private val onDismissRequest: () -> Unit,
    private val onEvent: (UserProfileEvent) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismissRequest()
        onEvent(UserProfileEvent.RemoveInvitedByActor)
    }
}
