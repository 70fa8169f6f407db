/*
 * Passes along one value per store response, so downstream emissions match upstream ones in count
 * and order.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

/** Collector of [StreamTournamentBatchMapFlow]; emits null when the response holds no [BatchData]. */
class StreamTournamentBatchMapCollector(
    private val collector: FlowCollector<TournamentBatch?>,
) : FlowCollector<StoreReadResponse<*>> {
    override suspend fun emit(value: StoreReadResponse<*>) {
        // Data that is missing, is not BatchData, or holds a null batch all become null.
        collector.emit((value.dataOrNull() as? BatchData)?.batch)
    }
}
