/*
 * Acts as a flow of Store responses that, on each collect, collects the source anew through a
 * FreshFilterNotCollector, so collectors never see Loading or NoNewData states.
 */
package com.obledex.app.feature.puzzle.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class FreshFilterNotFlow(
    private val source: Flow<StoreReadResponse<StoreData>>,
) : Flow<StoreReadResponse<StoreData>> {
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<StoreData>>) = source.collect(FreshFilterNotCollector(collector))
}
