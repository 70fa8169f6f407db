/*
 * While the profile is still loading, a failure becomes the Error state; otherwise the screen
 * navigates back and keeps its state.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

internal class GroupErrorAction(private val bloc: GroupProfileBloc) {

    suspend operator fun invoke(state: GroupProfileState): GroupProfileState {
        return if (state is GroupProfileState.Loading) GroupProfileState.Error
        else {
            bloc.application.navigator.goBack(bloc.destination)
            state
        }
    }
}
