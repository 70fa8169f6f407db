/*
 * Passes on upstream Store read responses for a tournament without altering them, keeping their
 * order and filtering out the same kinds that TournamentProgressResponseFlow does.
 */
package com.obledex.app.feature.tournament.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

class TournamentResponseFlow(private val upstream: Flow<StoreReadResponse<*>>)
    : Flow<StoreReadResponse<*>> {
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<*>>) {
        upstream.collect(object : FlowCollector<StoreReadResponse<*>> {
            override suspend fun emit(value: StoreReadResponse<*>) {
                // Loading and NoNewData responses are dropped
                if (value !is StoreReadResponse.Loading &&
                    value !is StoreReadResponse.NoNewData) {
                    // Emit suspends until the downstream collector has processed the response
                    // before upstream continues.
                    collector.emit(value)
                }
            }
        })
    }
}
