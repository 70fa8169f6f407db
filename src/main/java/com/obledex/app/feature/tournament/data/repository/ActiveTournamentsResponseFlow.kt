/*
 * Unwraps each store read response into ActiveTournamentsStoreData through requireData and a cast,
 * so upstream must deliver only responses carrying that data type or collection fails.
 */
package com.obledex.app.feature.tournament.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

private class ActiveTournamentsResponseFlow(
    private val delegate: Flow<StoreReadResponse<*>>,
) : Flow<ActiveTournamentsStoreData> {
    override suspend fun collect(collector: FlowCollector<ActiveTournamentsStoreData>) {
        delegate.collect { response ->
            val data = response.requireData() as ActiveTournamentsStoreData
            collector.emit(data)
        }
    }
}
