/*
 * Wraps an upstream of active-tournament store data so that collecting it yields tournament lists;
 * each collect call builds a fresh mapping collector around the caller's collector.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.Tournament
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StreamActiveTournamentsMapFlow(
    private val upstream: Flow<ActiveTournamentsStoreData>,
    private val store: TournamentStore,
) : Flow<List<Tournament>> {
    override suspend fun collect(collector: FlowCollector<List<Tournament>>) {
        upstream.collect(StreamActiveTournamentsMapCollector(collector, store))
    }
}
