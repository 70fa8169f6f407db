/*
 * Gives a user's id as a key, for maps keyed by user.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.user.User

internal object UserIdSelector : (User) -> String {
    override fun invoke(value: User): String = value.userId
}
