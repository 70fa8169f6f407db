/*
 * Turns any chat state into Disabled, keeping the incoming userId and taking actor, user and
 * relationship from the constructor.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.core.business.user.User

internal class DisabledStateUpdate(
    private val actor: User,
    private val user: User,
    private val chatDisabled: ChatState.Disabled
) : suspend (UserChatState) -> UserChatState {

    override suspend operator fun invoke(state: UserChatState): UserChatState {
        // Fields of the prior state other than userId are discarded.
        return UserChatState.Disabled(
            userId = state.userId,
            actor = actor,
            user = user,
            relationship = chatDisabled.relationship
        )
    }
}
