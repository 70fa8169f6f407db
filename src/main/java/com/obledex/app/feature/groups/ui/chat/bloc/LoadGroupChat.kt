package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

/**
 * **LoadGroupChat**
 *
 * A helper method that executes a load of the group chat.
 *
 * Delegates to [GroupChatBloc.load].
 */
internal suspend fun loadGroupChat(
    bloc: GroupChatBloc,
    actorUser: User,
    groupKey: Group.Key
) {
    // Only forwards the arguments; anything thrown by the bloc's load reaches the caller.
    bloc.load(actorUser, groupKey)
}
