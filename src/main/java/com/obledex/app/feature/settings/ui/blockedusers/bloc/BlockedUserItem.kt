/*
 * Holds one blacklisted user with its entry time and flags for a pending toggle or a finished
 * unblock.
 */
package com.obledex.app.feature.settings.ui.blockedusers.bloc

import com.obledex.app.core.business.user.User

data class BlockedUserItem(
    val user: User,
    val timestamp: Long,
    val isBusy: Boolean = false,
    val isUnblocked: Boolean = false,
) {

    val id: String = user.userId
    val displayName = "@${user.username}"
}
