/*
 * Returns the loaded profile state with only its user replaced.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.user.User

internal inline fun UserProfileState.Loaded.copyLoadedUser(user: User): UserProfileState.Loaded {
    return copy(
        user = user,
    )
}
