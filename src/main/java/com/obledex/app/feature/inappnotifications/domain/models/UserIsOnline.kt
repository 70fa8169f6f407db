/*
 * Model of a notification about an online user, with an optional match and the timestamp that
 * InAppNotification requires.
 */
package com.obledex.app.feature.inappnotifications.domain.models

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.user.User

data class UserIsOnline(
    val user: User,
    val match: Match?,
    override val timestamp: Long,
) : InAppNotification {
    override fun toString(): String {
        return "UserIsOnline[userId=${user.userId}]"
    }
}
