/*
 * Sits between a Store5 response stream and a downstream collector, dropping status-only responses
 * so that downstream sees only the remaining kinds of response.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.session.api.Scoring
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

// Passes on every response except loading and no-new-data ones.
internal class FilteredResponseCollector(private val downstream: FlowCollector<StoreReadResponse<out Scoring>>): FlowCollector<StoreReadResponse<out Scoring>> {
    override suspend fun emit(value: StoreReadResponse<out Scoring>) {
        // Returning here swallows the value, so downstream gets nothing for it and collection goes
        // on with the next upstream value.
        if (value is StoreReadResponse.Loading || value is StoreReadResponse.NoNewData) {
            return
        }
        downstream.emit(value)
    }
}
