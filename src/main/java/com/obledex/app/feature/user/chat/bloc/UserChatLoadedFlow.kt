/*
 * Narrows a UserChatState flow to its Loaded states; each collection collects the source through
 * UserChatLoadedCollector, skipping other states.
 */
package com.obledex.app.feature.user.chat.bloc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UserChatLoadedFlow(
    private val source: Flow<UserChatState>,
) : Flow<UserChatState.Loaded> {
    override suspend fun collect(collector: FlowCollector<UserChatState.Loaded>) {
        source.collect(UserChatLoadedCollector(collector))
    }
}
