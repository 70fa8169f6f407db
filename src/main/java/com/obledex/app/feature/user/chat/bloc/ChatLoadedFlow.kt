/*
 * Exposes a ChatState flow as a flow of only its Loaded states by collecting the source through a
 * ChatLoadedCollector.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatLoadedFlow(
    private val source: Flow<ChatState>,
) : Flow<ChatState.Loaded> {
    override suspend fun collect(collector: FlowCollector<ChatState.Loaded>) {
        source.collect(ChatLoadedCollector(collector))
    }
}
