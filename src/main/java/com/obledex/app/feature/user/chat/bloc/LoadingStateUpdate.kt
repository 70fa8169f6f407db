/*
 * Copies a Loading state with a new user and online status map, leaving its other fields as they
 * were.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User

internal class LoadingStateUpdate(
    private val user: User,
    private val onlineStatus: Map<String, OnlineStatus>
) : suspend (UserChatState.Loading) -> UserChatState {

    override suspend operator fun invoke(loading: UserChatState.Loading): UserChatState {
        return loading.copy(user = user, onlineStatus = onlineStatus)
    }
}
