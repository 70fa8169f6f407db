/*
 * Each collection collects the source through a JoinPoolMatchCollector, so collectors receive only
 * JoinPoolMatch commands, in source order.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.session.api.Command
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class JoinPoolMatchFilterFlow(private val source: Flow<Command>) : Flow<Command> {

    override suspend fun collect(collector: FlowCollector<Command>) {
        return source.collect(JoinPoolMatchCollector(collector))
    }
}
