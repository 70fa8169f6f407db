/*
 * Wraps an upstream of Store5 read responses so that collecting it yields single local Tournament
 * values; each collect call builds a fresh mapping collector around the caller's collector.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.Tournament
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class StreamTournamentMapFlow(
    private val upstream: Flow<StoreReadResponse<Any>>,
    private val store: TournamentStore,
) : Flow<Tournament> {
    override suspend fun collect(collector: FlowCollector<Tournament>) {
        upstream.collect(StreamTournamentMapCollector(collector, store))
    }
}
