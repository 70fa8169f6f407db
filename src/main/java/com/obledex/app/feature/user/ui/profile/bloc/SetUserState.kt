/*
 * Swaps the user inside the loaded profile state and does nothing when the profile is not loaded.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.user.User

internal suspend inline fun UserProfileBloc.setUserState(user: User) {
    updateStateOf<UserProfileState.Loaded> { it.copyLoadedUser(user) }
}
