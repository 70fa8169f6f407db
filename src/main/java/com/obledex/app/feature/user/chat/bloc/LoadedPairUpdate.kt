/*
 * Copies a Loaded state, setting activeMatchCount from the pair's first value and
 * actorIsActiveCount from its second, so (3, 1) gives 3 and 1.
 */
package com.obledex.app.feature.user.chat.bloc

import kotlin.Pair

internal class LoadedPairUpdate(
    private val pair: Pair<Int, Int>
) : suspend (UserChatState.Loaded) -> UserChatState {

    override suspend operator fun invoke(loaded: UserChatState.Loaded): UserChatState {
        return loaded.copy(activeMatchCount = pair.first, actorIsActiveCount = pair.second)
    }
}
