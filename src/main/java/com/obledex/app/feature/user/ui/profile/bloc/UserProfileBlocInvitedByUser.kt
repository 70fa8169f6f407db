/*
 * Looks up the user who invited the given user, returning null when no inviter is recorded.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.userByUserId

internal suspend fun UserProfileBloc.invitedByUser(user: User): User? {
    val invitedBy = user.invitedBy ?: return null
    return userManager.userByUserId(invitedBy)
}
