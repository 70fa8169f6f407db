/*
 * Calls the bloc's removeInvitedUser with the user id from the Loaded state captured at
 * construction.
 */
package com.obledex.app.feature.user.ui.profile.bloc

internal class RemoveInvitedUserJob(
    private val bloc: UserProfileBloc,
    private val currentState: UserProfileState.Loaded,
) {
    suspend operator fun invoke() {
        bloc.removeInvitedUser(currentState.user.userId)
    }
}
