package com.obledex.app.feature.groups.ui.chat.bloc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * **FilterLoadedFlow**
 *
 * A decorator that only emits [GroupChatState.Loaded] states from the outer [flow].
 * Filters out all other states.
 *
 * @param flow The flow of chat states to filter.
 */
internal class FilterLoadedFlow(
    private val flow: Flow<Any?>
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collect collects the source again; values that are not Loaded, null included, are
        // dropped without emitting.
        flow.collect { value ->
            if (value is GroupChatState.Loaded) {
                collector.emit(value)
            }
        }
    }
}
