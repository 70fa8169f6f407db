/*
 * Callback that sends the RemoveFriend event through onEvent and then calls the dismiss callback,
 * always in that order.
 */
package com.obledex.app.feature.user.ui.profile.ui

import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent

private class RemoveFriendConfirmMenuItem(
    private val onEvent: (UserProfileEvent) -> Unit,
    private val onDismissRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onEvent(UserProfileEvent.RemoveFriend)
        onDismissRequest()
    }
}
