/*
 * Loads the users the given user invited, returning null for missing or empty ids or a failed
 * lookup.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.business.user.User

internal suspend fun UserProfileBloc.invitedUsers(user: User): List<User>? {
    val invitedUserIds = user.invitedUserIds ?: return null
    if (invitedUserIds.isEmpty()) return null

    // Because sortedBy is stable, lookup order is kept within each avatar group.
    val list = userManager.usersByUserId(invitedUserIds) ?: return null
    // Users still on a default avatar are listed last.
    return list.sortedBy { user -> if (DefaultAvatarUrls.isDefaultAvatarUrl(user.avatarURL)) 1 else 0 }
}
