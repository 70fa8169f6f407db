/*
 * Flow whose downstream sees only Connected states, because each collect runs upstream through
 * SessionConnectedCollector.
 */
package com.obledex.app.core.business.user

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class SessionConnectedFlow(private val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(SessionConnectedCollector(collector))
    }
}
