/*
 * Builds a Request state from the group, user, title and game package captured at construction,
 * and ignores the state it receives.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

class RequestFunction(
    val group: Group,
    val user: User,
    val title: Title?,
    val gamePackage: GamePackage?,
) {
    /**
     * A null title or gamePackage is passed through as null, and each call creates a new Request.
     */
    suspend operator fun invoke(
        state: FriendshipState,
    ) = FriendshipState.Request(
        group = group,
        user = user,
        title = title,
        gamePackage = gamePackage,
    )
}
