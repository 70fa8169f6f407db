/*
 * Wraps a flow of store responses so that collecting it converts remote progress to local progress
 * through the given store, emitting null where no progress is present.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

/** The map step of [TournamentStore.streamTournamentProgress]: remote progress becomes local progress, or null. */
class StreamTournamentProgressMapFlow(
    private val upstream: Flow<StoreReadResponse<*>>,
    private val store: TournamentStore,
) : Flow<TournamentProgress?> {
    override suspend fun collect(collector: FlowCollector<TournamentProgress?>) {
        // Every collector created here gets the same store, and so the same converter.
        upstream.collect(StreamTournamentProgressMapCollector(collector, store))
    }
}
