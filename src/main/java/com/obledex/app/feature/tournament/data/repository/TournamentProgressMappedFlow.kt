/*
 * Maps each Store read response from upstream to a domain TournamentProgress through the converter
 * held by store.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

class TournamentProgressMappedFlow(
    private val upstream: Flow<StoreReadResponse<*>>,
    private val store: TournamentStore
) : Flow<TournamentProgress?> {
    /**
     * Every call to collect starts a new collection of upstream, so each collector gets its own
     * pass over the responses.
     */
    override suspend fun collect(collector: FlowCollector<TournamentProgress?>) {
        upstream.collect(object : FlowCollector<StoreReadResponse<*>> {
            override suspend fun emit(value: StoreReadResponse<*>) {
                // Missing data, or data that is not a RemoteTournamentProgress, becomes null, and
                // that null is still emitted, so each upstream value gives exactly one downstream
                // value.
                val tournamentProgress = (value.dataOrNull() as? RemoteTournamentProgress)?.let {
                    store.tournamentProgressConverter.mapfromRemoteToLocal(it)
                }
                collector.emit(tournamentProgress)
            }
        })
    }
}
