/*
 * Passes Store read responses through unchanged except Loading and NoNewData, which are dropped,
 * so downstream sees only Data and Error responses, re-emitted one by one from inside the upstream
 * collection.
 */
package com.obledex.app.core.business.user

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

private class UserStreamsFilterNotFlow(
    private val upstream: Flow<StoreReadResponse<User>>
) : Flow<StoreReadResponse<User>> {

    override suspend fun collect(collector: FlowCollector<StoreReadResponse<User>>) {
        upstream.collect {
            when (it) {
                is StoreReadResponse.Loading -> Unit
                is StoreReadResponse.NoNewData -> Unit
                else -> collector.emit(it)
            }
        }
    }
}
