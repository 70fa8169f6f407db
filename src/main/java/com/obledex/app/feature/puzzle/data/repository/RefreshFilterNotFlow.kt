/*
 * Each call to collect starts a new collection of the source flow, routing its Store responses
 * through a RefreshFilterNotCollector that withholds Loading and NoNewData states.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class RefreshFilterNotFlow(
    private val source: Flow<StoreReadResponse<StoreData>>,
) : Flow<StoreReadResponse<StoreData>> {
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<StoreData>>) = source.collect(RefreshFilterNotCollector(collector))
}
