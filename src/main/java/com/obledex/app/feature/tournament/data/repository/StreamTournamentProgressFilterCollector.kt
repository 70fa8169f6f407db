/*
 * Passes responses through unchanged and one for one, except the two kinds that the condition
 * below rejects.
 */
package com.obledex.app.feature.tournament.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

/** Collector of [StreamTournamentProgressFilterFlow]; drops Loading and NoNewData responses. */
class StreamTournamentProgressFilterCollector(
    private val collector: FlowCollector<StoreReadResponse<*>>,
) : FlowCollector<StoreReadResponse<*>> {
    override suspend fun emit(value: StoreReadResponse<*>) {
        // Error and Data responses, along with any other kind, still pass, so downstream must
        // handle failures itself.
        if (value !is StoreReadResponse.Loading && value !is StoreReadResponse.NoNewData) {
            collector.emit(value)
        }
    }
}
