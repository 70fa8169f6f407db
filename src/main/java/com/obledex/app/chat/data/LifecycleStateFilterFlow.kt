package com.obledex.app.chat.data

import com.obledex.app.core.android.lifecycle.EloLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow wrapper that filters lifecycle state events from the upstream flow.
 */
internal class LifecycleStateFilterFlow(
    private val upstream: Flow<EloLifecycle.State>,
) : Flow<EloLifecycle.State> {

    /**
     * Registers the [collector] into the upstream flow.
     */
    override suspend fun collect(collector: FlowCollector<EloLifecycle.State>) =
        upstream.collect(ChatManagerStartResumedCollector(collector))
}
