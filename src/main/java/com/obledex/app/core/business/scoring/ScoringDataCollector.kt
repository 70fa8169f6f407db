/*
 * Unwraps each Store5 response to its Scoring and passes it downstream.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.session.api.Scoring
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class ScoringDataCollector(private val downstream: FlowCollector<Scoring>): FlowCollector<StoreReadResponse<out Scoring>> {
    override suspend fun emit(value: StoreReadResponse<out Scoring>) {
        // requireData throws for any response without data, ending collection.
        downstream.emit(value.requireData())
    }
}
