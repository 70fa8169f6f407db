/*
 * Flow that wraps an upstream match flow. Each collection goes through a new FilterMatchCollector,
 * so collectors see only non-tournament, non-puzzle matches.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.Match
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FilterMatchFlow(val upstream: Flow<Match>) : Flow<Match> {
    override suspend fun collect(collector: FlowCollector<Match>) {
        upstream.collect(FilterMatchCollector(collector))
    }
}
