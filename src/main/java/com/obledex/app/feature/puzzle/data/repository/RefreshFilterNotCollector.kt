/*
 * Passes every emitted value to the wrapped downstream collector, except Store Loading and
 * NoNewData responses, which are silently discarded; values of other types are forwarded as is.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

class RefreshFilterNotCollector<T>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Drops loading and no-new-data responses
        if (value !is StoreReadResponse.Loading && value !is StoreReadResponse.NoNewData)
            downstream.emit(value)
    }
}
