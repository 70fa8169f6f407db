/*
 * Yields the upstream Store5 responses with Loading and NoNewData removed, by collecting the
 * upstream through a new filter collector on each collect call.
 */
package com.obledex.app.feature.tournament.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class StreamTournamentFilterFlow(
    private val upstream: Flow<StoreReadResponse<Any>>,
) : Flow<StoreReadResponse<Any>> {
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<Any>>) {
        upstream.collect(StreamTournamentFilterCollector(collector))
    }
}
