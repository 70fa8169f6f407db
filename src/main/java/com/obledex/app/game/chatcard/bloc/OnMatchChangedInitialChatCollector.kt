/*
 * Passes ChatState.Loaded values on to the wrapped collector and silently drops any other value,
 * null included.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.chat.bloc.ChatState
import kotlinx.coroutines.flow.FlowCollector

internal class OnMatchChangedInitialChatCollector(private val collector: FlowCollector<Any?>) :
        FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (value is ChatState.Loaded) {
            collector.emit(value)
        }
    }
}
