/*
 * Callback with no arguments that emits RemoveFriend through onEvent and then invokes
 * onDismissRequest.
 */
package com.obledex.app.feature.user.ui.profile.ui

import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent

private class RemoveFriendMenuItem(
    private val onEvent: (UserProfileEvent) -> Unit,
    private val onDismissRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onEvent(UserProfileEvent.RemoveFriend)
        onDismissRequest()
    }
}
