/*
 * Filters a lifecycle state flow down to Resumed, dropping every other state, and passes on each
 * repeated Resumed value upstream.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.android.lifecycle.EloLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ResumedStateFlow(
    private val source: Flow<EloLifecycle.State>,
) : Flow<EloLifecycle.State> {

    override suspend fun collect(collector: FlowCollector<EloLifecycle.State>) {
        source.collect { state ->
            if (state == EloLifecycle.State.Resumed) {
                collector.emit(state)
            }
        }
    }
}
