/*
 * Forwards loaded chat states to the wrapped collector, except the one instance given at
 * construction; an equal but distinct instance still passes, because the check compares
 * references.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import kotlinx.coroutines.flow.FlowCollector

class LoadedStateFilterCollector(
    private val collector: FlowCollector<ChatState.Loaded>,
    private val loadedState: ChatState.Loaded
) :
    FlowCollector<ChatState.Loaded> {
    override suspend fun emit(value: ChatState.Loaded) {
        // Skips only the very same state instance
        if (value !== loadedState) {
            collector.emit(value)
        }
    }
}
