/*
 * Turns a stream of Store read responses into a stream of users: only Data responses with a
 * non-null value reach downstream, while errors, loading, no-new-data and null data are dropped.
 * Collecting wraps the downstream collector in the private collector and collects upstream into
 * it.
 */
package com.obledex.app.core.business.user

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class UserStreamMapNotNullFlow(
    private val upstream: Flow<StoreReadResponse<User>>
) : Flow<User> {
    override suspend fun collect(collector: FlowCollector<User>) {
        upstream.collect(UserStreamMapNotNullCollector(collector))
    }
}

private class UserStreamMapNotNullCollector(
    private val downstream: FlowCollector<User>
) : FlowCollector<StoreReadResponse<User>> {

    /**
     * A when used as an expression must cover every case, so a new response kind would have to be
     * handled here.
     */
    override suspend fun emit(value: StoreReadResponse<User>) = when (value) {
        is StoreReadResponse.Data -> {
            when (value.value) {
                null -> Unit
                else -> downstream.emit(value.value)
            }
        }
        is StoreReadResponse.Error -> Unit
        is StoreReadResponse.Loading -> Unit
        is StoreReadResponse.NoNewData -> Unit
    }
}
