/*
 * Maps every metadata emission from lookups to exactly one downstream emission, reading the listed
 * tournament rows through the store's data DAO each time. The DAO call happens inside
 * lookups.collect, so it runs once per upstream value, and results keep upstream order.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.data.entities.local.ActiveTournamentsMetaData
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.typeOf

private class ActiveTournamentsDataFlow(
    private val lookups: Flow<ActiveTournamentsMetaData?>,
    private val store: TournamentStore,
) : Flow<ActiveTournamentsStoreData?> {
    override suspend fun collect(collector: FlowCollector<ActiveTournamentsStoreData?>) {
        lookups.collect { meta ->
            val ids = meta?.ids
            // When the metadata is missing, the query still runs with an empty id list, but its
            // result is discarded and null is emitted.
            val rows = store.dataDao.getAll(
                ids = ids ?: emptyList(),
                type = typeOf<RemoteTournament>(),
                lruLeastRecentNumItems = null,
            )

            // Emit null unless metadata exists and every listed tournament was found.
            collector.emit(
                rows
                    .takeUnless { ids == null || it.size != ids.size }
                    ?.let { retrieved ->
                        ActiveTournamentsStoreData(
                            active = retrieved,
                            timestamp = meta?.timestamp ?: EloClock.currentTimeMillis(),
                        )
                    },
            )
        }
    }
}
