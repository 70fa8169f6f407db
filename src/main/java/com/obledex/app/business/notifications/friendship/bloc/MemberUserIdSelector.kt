/*
 * Maps a User to its userId as a reusable (User) -> String function.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.user.User

class MemberUserIdSelector : (User) -> String {
    override fun invoke(it: User) = it.userId
}
