/*
 * Adapts lifecycle states into a Boolean stream: each state is logged, then forwarded as true only
 * when it is Resumed, and false for any other.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.android.lifecycle.EloLifecycle
import kotlinx.coroutines.flow.FlowCollector

internal class GameReadyLifecycleCollector(
    private val collector: FlowCollector<Boolean>,
    private val bridge: AbstractSdkBridge,
) : FlowCollector<EloLifecycle.State> {
    override suspend fun emit(value: EloLifecycle.State) {
        bridge.logger.debug { "OnLifecycle: $value" }
        collector.emit(value == EloLifecycle.State.Resumed)
    }
}
