/*
 * Wraps a source flow so that collecting it delivers only its ChatState.Loaded values, through a
 * LoadedInstanceCollector.
 */
package com.obledex.app.feature.user.chat.bloc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoadedInstanceFlow(
    private val source: Flow<Any?>
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collect call runs a new collection of the source.
        source.collect(
            LoadedInstanceCollector(
                collector
            )
        )
    }
}
