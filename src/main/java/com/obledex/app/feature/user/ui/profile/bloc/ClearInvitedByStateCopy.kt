/*
 * Yields the loaded profile state copied with invitedBy nulled, other fields kept.
 */
package com.obledex.app.feature.user.ui.profile.bloc

internal class ClearInvitedByStateCopy {
    suspend operator fun invoke(loaded: UserProfileState.Loaded): UserProfileState = loaded.copy(
        invitedBy = null,
    )
}
