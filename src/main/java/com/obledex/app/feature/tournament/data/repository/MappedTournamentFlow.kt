/*
 * Exposes a flow of Store responses as a flow of Tournaments. Collecting it collects the source
 * flow through a MappedTournamentCollector, so each emission is mapped as it arrives, in the
 * collector's coroutine.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.Tournament

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class MappedTournamentFlow(
    private val flow: Flow<StoreReadResponse<TournamentStoreData>>,
    private val store: TournamentStore,
) : Flow<Tournament> {

    override suspend fun collect(collector: FlowCollector<Tournament>) {
        flow.collect(MappedTournamentCollector(collector, store))
    }
}
