/*
 * Passes each non-null match key set to the downstream collector unchanged and drops nulls. Empty
 * sets are non-null and still pass through.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.MatchKey
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredMatchKeysCollector(
    private val downstream: FlowCollector<Set<MatchKey>>
) : FlowCollector<Set<MatchKey>?> {

    override suspend fun emit(value: Set<MatchKey>?) {
        if (value != null) {
            downstream.emit(value)
        }
    }
}
