/*
 * Forwards Store5 read responses downstream unless they are Loading or NoNewData, so the receiver
 * sees only data and error responses.
 */
package com.obledex.app.feature.tournament.data.repository

import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class StreamTournamentFilterCollector(
    private val collector: FlowCollector<StoreReadResponse<Any>>,
) : FlowCollector<StoreReadResponse<Any>> {
    override suspend fun emit(value: StoreReadResponse<Any>) {
        // A Loading or NoNewData response is dropped rather than forwarded; any other response,
        // including an Error, is passed on unchanged.
        when (value) {
            is StoreReadResponse.Loading, is StoreReadResponse.NoNewData -> Unit
            else -> collector.emit(value)
        }
    }
}
