/*
 * Builds the Request state from the given group and user. The previous state is passed in but
 * never read.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

internal suspend fun FriendshipViewModel.requestState(
    state: FriendshipState,
    group: Group,
    user: User
) : FriendshipState {

    return FriendshipState.Request(
        group = group,
        user = user
    )
}
