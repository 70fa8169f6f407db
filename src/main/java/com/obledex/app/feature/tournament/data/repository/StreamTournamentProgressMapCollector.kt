/*
 * Turns each store response into local tournament progress for the wrapped collector, using the
 * converter held by the given store, and emits exactly one value per response.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

/** Collector of [StreamTournamentProgressMapFlow]; converts with the store's progress converter. */
class StreamTournamentProgressMapCollector(
    private val collector: FlowCollector<TournamentProgress?>,
    private val store: TournamentStore,
) : FlowCollector<StoreReadResponse<*>> {
    override suspend fun emit(value: StoreReadResponse<*>) {
        collector.emit(
            (value.dataOrNull() as? RemoteTournamentProgress)?.let {
                // Conversion runs only for RemoteTournamentProgress data, while any other
                // response, such as Loading or Error, emits null without touching the converter.
                store.tournamentProgressConverter.mapfromRemoteToLocal(it)
            },
        )
    }
}
