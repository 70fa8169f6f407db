/*
 * Wraps an upstream Store5 response flow so each collection routes through
 * FilteredResponseCollector, dropping loading and no-new-data responses.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.session.api.Scoring
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

private class FilteredResponseFlow(private val upstream: Flow<StoreReadResponse<out Scoring>>): Flow<StoreReadResponse<out Scoring>> {
    override suspend fun collect(collector: FlowCollector<StoreReadResponse<out Scoring>>) {
        // Each collect call collects the upstream anew.
        upstream.collect(FilteredResponseCollector(collector))
    }
}
