/*
 * Wraps a collector and forwards only SessionState.Connected values to it, silently dropping every
 * other value.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.session.api.SessionState
import kotlinx.coroutines.flow.FlowCollector

internal class SessionConnectedCollector(private val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is SessionState.Connected) collector.emit(value)
    }
}
