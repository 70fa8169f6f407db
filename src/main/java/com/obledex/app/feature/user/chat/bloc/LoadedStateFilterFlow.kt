/*
 * Wraps a flow of loaded chat states so that collecting it skips every emission that is the very
 * loadedState instance, through a LoadedStateFilterCollector.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoadedStateFilterFlow(
    private val source: Flow<ChatState.Loaded>,
    private val loadedState: ChatState.Loaded
) : Flow<ChatState.Loaded> {

    override suspend fun collect(collector: FlowCollector<ChatState.Loaded>) {
        source.collect(
            LoadedStateFilterCollector(
                collector,
                loadedState
            )
        )
    }
}
