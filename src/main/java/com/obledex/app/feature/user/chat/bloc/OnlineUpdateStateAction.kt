/*
 * Runs its callback only on a Loaded state, returning null for any other state without calling the
 * callback.
 */
package com.obledex.app.feature.user.chat.bloc

public class OnlineUpdateStateAction(
    private val callback: suspend (UserChatState.Loaded) -> UserChatState
) : suspend (UserChatState) -> UserChatState? {

    override suspend operator fun invoke(state: UserChatState): UserChatState? {
        val loaded = state as? UserChatState.Loaded ?: return null
        return callback(loaded)
    }
}
