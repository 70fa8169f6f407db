/*
 * Wraps a lifecycle-state flow as a Boolean flow: each collection collects the upstream through
 * GameReadyLifecycleCollector, mapping every state one-to-one in upstream order.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.android.lifecycle.EloLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class GameReadyLifecycleFlow(
    private val upstream: Flow<EloLifecycle.State>,
    private val bridge: AbstractSdkBridge,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = upstream.collect(
        GameReadyLifecycleCollector(collector = collector, bridge = bridge),
    )
}
