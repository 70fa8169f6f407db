package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.core.business.user.OnlineStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards every value except the initial map instance; an equal but distinct map still passes
 * through.
 */
public class OnlineStatusFilterCollector(
    private val collector: FlowCollector<Map<String, OnlineStatus>>,
    private val onlineStatus: Map<String, OnlineStatus>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val status = value as Map<String, OnlineStatus>
        // Skips only the very same map instance as the initial status.
        if (status !== onlineStatus) {
            collector.emit(status)
        }
    }
}
