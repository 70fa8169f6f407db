/*
 * Passes only Loaded states on to the wrapped collector, silently dropping every other ChatState.
 */
package com.obledex.app.chat.bloc

import kotlinx.coroutines.flow.FlowCollector

class LoadFilterCollector(private val collector: FlowCollector<ChatState.Loaded>) : FlowCollector<ChatState> {
    override suspend fun emit(value: ChatState) {
        if (value is ChatState.Loaded) {
            collector.emit(value)
        }
    }

}
