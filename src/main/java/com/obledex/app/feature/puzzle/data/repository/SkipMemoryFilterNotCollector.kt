/*
 * Forwards values from an upstream flow to a downstream collector one by one, withholding only
 * Store Loading and NoNewData responses; values of any other type or state are emitted unchanged.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

class SkipMemoryFilterNotCollector<T>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Drops loading and no-new-data responses
        if (value !is StoreReadResponse.Loading && value !is StoreReadResponse.NoNewData)
            downstream.emit(value)
    }
}
