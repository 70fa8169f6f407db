/*
 * Callback that calls the dismiss callback and then opens the share invitation link screen with
 * the loaded state's user link.
 */
package com.obledex.app.feature.user.ui.profile.ui

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ShareInvitationLinkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileState

private class OpenShareInvitationLink(
    private val onDismissRequest: () -> Unit,
    private val navigator: EloNavigation,
    private val state: UserProfileState.Loaded,
) : () -> Unit {
    override fun invoke() {
        onDismissRequest()
        navigator.navigate(
            ScreenName.ShareInvitationLink,
            ShareInvitationLinkArgs(state.userLink ?: return),
        )
    }
}
