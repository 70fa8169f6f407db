/*
 * Wraps any flow and passes on only its SessionState.Connected values, dropping every other
 * element.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.session.api.SessionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionConnectedFlow(private val flow: Flow<*>) : Flow<SessionState.Connected> {
    /**
     * Completion and errors from the source flow reach the collector unchanged.
     */
    override suspend fun collect(collector: FlowCollector<SessionState.Connected>) = flow.collect { value ->
        if (value is SessionState.Connected) collector.emit(value)
    }
}
