/*
 * Flow that collects its upstream through a FilterIsLoadedCollector, so collectors receive only
 * loaded offer states.
 */
package com.obledex.app.game.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FilterIsLoadedFlow(val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(FilterIsLoadedCollector(collector))
    }
}
