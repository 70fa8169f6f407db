/*
 * Flow collector that relays host lifecycle states into the navigator's own lifecycle, logging
 * each relayed state before turning it into an event.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.EloLifecyle
import kotlinx.coroutines.flow.FlowCollector

internal class LifecycleCollector(private val navigator: AbstractNavigator) : FlowCollector<EloLifecyle.State> {
    override suspend fun emit(value: EloLifecyle.State) {
        // Initialized is skipped, so it produces neither a log line nor a lifecycle event.
        if (value == EloLifecyle.State.Initialized) return
        navigator.logger.debug(log = HostLifecycleLog(value))
        // The state is mapped to its matching event before being handed to the navigator's
        // lifecycle.
        navigator.lifecycle.handleLifecycleEvent(EloLifecyle.Event.event(value))
    }
}
