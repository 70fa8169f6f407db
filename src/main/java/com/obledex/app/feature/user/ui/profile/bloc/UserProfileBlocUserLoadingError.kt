/*
 * Maps any profile state to LoadingError, ignoring the state passed in.
 */
package com.obledex.app.feature.user.ui.profile.bloc

internal suspend fun userLoadingError(state: UserProfileState): UserProfileState = UserProfileState.LoadingError
