/*
 * Forwards to the wrapped collector only the values that are ChatState.Loaded.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import kotlinx.coroutines.flow.FlowCollector

class LoadedInstanceCollector(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Null and every other state are dropped.
        if (value is ChatState.Loaded) {
            collector.emit(value)
        }
    }
}
