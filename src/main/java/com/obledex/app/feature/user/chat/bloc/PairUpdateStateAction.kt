/*
 * Same guard as OnlineUpdateStateAction: the callback runs only on a Loaded state, and any other
 * state returns null without calling it.
 */
package com.obledex.app.feature.user.chat.bloc

public class PairUpdateStateAction(
    private val callback: suspend (UserChatState.Loaded) -> UserChatState
) : suspend (UserChatState) -> UserChatState? {

    override suspend operator fun invoke(state: UserChatState): UserChatState? {
        val loaded = state as? UserChatState.Loaded ?: return null
        return callback(loaded)
    }
}
