/*
 * Sits between an upstream flow and its collector and decides, value by value, whether to pass it
 * on.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.bloc.ChatState

import kotlinx.coroutines.flow.FlowCollector

// Forwards only ChatState.Loaded values downstream.
internal class LoadedStateFilterCollector(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Null and every other state are dropped without error.
        if (value is ChatState.Loaded) {
            downstream.emit(value)
        }
    }
}
