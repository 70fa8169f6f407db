/*
 * Sends UnblockUser if the isBlocked value fixed at construction is true and BlockUser otherwise,
 * then calls the dismiss callback.
 */
package com.obledex.app.feature.user.ui.profile.ui

import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent

private class ToggleBlockUserMenuItem(
    private val onEvent: (UserProfileEvent) -> Unit,
    private val isBlocked: Boolean,
    private val onDismissRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onEvent(if (isBlocked) UserProfileEvent.UnblockUser else UserProfileEvent.BlockUser)
        onDismissRequest()
    }
}
