/*
 * Turns a flow of nullable match key sets into a non-null one without buffering. Each collect call
 * starts a new upstream collection through FilteredMatchKeysCollector, which removes the nulls one
 * value at a time.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.MatchKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters out `null` match key sets
 */
fun Flow<Set<MatchKey>?>.filterMatchKeys(): Flow<Set<MatchKey>> = let { upstream ->
    FilteredMatchKeysFlow(upstream)
}

private class FilteredMatchKeysFlow(
    private val upstream: Flow<Set<MatchKey>?>
) : Flow<Set<MatchKey>> {

    override suspend fun collect(collector: FlowCollector<Set<MatchKey>>) {
        upstream.collect(FilteredMatchKeysCollector(collector))
    }

}
