/*
 * Copies the loaded profile state, clearing only invitedBy.
 */
package com.obledex.app.feature.user.ui.profile.bloc

internal class ClearInvitedByState {
    suspend operator fun invoke(loaded: UserProfileState.Loaded): UserProfileState = loaded.copy(
        invitedBy = null,
    )
}
