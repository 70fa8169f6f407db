/*
 * Replaces whatever chat state comes in with a new Loaded state built from the constructor's user,
 * online status map, actor and loaded chat, keeping the incoming userId.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User

internal class LoadedStateUpdate(
    private val user: User,
    private val onlineStatus: Map<String, OnlineStatus>,
    private val actor: User,
    private val loadedState: ChatState.Loaded
) : suspend (UserChatState) -> UserChatState {

    override suspend operator fun invoke(state: UserChatState): UserChatState {
        // A new Loaded is constructed rather than copied, so fields not passed here take their
        // defaults, not prior values.
        return UserChatState.Loaded(
            userId = state.userId,
            user = user,
            onlineStatus = onlineStatus,
            actor = actor,
            chat = loadedState
        )
    }
}
