/*
 * Maps each Store read response to its data, emitting null for non-data responses instead of
 * dropping them, one emission per response.
 */
package com.obledex.app.core.business.user

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

private class UserStreamsMappedFlow(
    private val upstream: Flow<StoreReadResponse<User>>
) : Flow<User?> {

    override suspend fun collect(collector: FlowCollector<User?>) {
        upstream.collect {
            val player = it.dataOrNull()
            collector.emit(player)
        }
    }
}
