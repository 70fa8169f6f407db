/*
 * Narrows a ChatState flow to Loaded states by collecting upstream through a LoadFilterCollector
 * wrapper.
 */
package com.obledex.app.chat.bloc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoadFilterFlow(private val upstream: Flow<ChatState>) : Flow<ChatState.Loaded> {
    override suspend fun collect(collector: FlowCollector<ChatState.Loaded>) =
        upstream.collect(LoadFilterCollector(collector))

}
