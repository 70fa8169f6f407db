/*
 * Wraps a flow of store responses so that collecting it applies the Loading and NoNewData filter
 * before values reach the caller's collector.
 */
package com.obledex.app.feature.tournament.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

/** The filterNot step of [TournamentStore.streamTournamentProgress]. */
class StreamTournamentProgressFilterFlow(
    private val upstream: Flow<StoreReadResponse<*>>,
) : Flow<StoreReadResponse<*>> {
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<*>>) {
        // A fresh filter collector is built for each collect call.
        upstream.collect(StreamTournamentProgressFilterCollector(collector))
    }
}
