/*
 * Forwards store read responses in upstream order, dropping only the Loading and NoNewData states.
 */
package com.obledex.app.feature.tournament.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

private class ReadResponseFilterFlow(
    private val delegate: Flow<StoreReadResponse<*>>,
) : Flow<StoreReadResponse<*>> {
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<*>>) {
        delegate.collect { response ->
            when (response) {
                is StoreReadResponse.Loading,
                is StoreReadResponse.NoNewData,
                -> Unit

                else -> collector.emit(response)
            }
        }
    }
}
