/*
 * Copies a Loaded state with a replacement online status map; OnlineUpdateStateAction applies it
 * only when the current state is Loaded.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.core.business.user.OnlineStatus

internal class OnlineStatusStateUpdate(
    private val onlineStatus: Map<String, OnlineStatus>
) : suspend (UserChatState.Loaded) -> UserChatState {

    override suspend operator fun invoke(loaded: UserChatState.Loaded): UserChatState {
        return loaded.copy(onlineStatus = onlineStatus)
    }
}
