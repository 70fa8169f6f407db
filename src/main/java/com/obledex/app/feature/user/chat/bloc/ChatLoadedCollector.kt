/*
 * Filters a flow's values by type: each ChatState.Loaded goes to the downstream collector, and
 * every other value is silently dropped.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatState

import kotlinx.coroutines.flow.FlowCollector

// Passes on only loaded chat states.
internal class ChatLoadedCollector<T>(
    private val downstream: FlowCollector<ChatState.Loaded>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is ChatState.Loaded) downstream.emit(value)
    }
}
