/*
 * Turns a Store5 response flow into a plain Scoring flow by collecting it through
 * ScoringDataCollector.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.session.api.Scoring
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.mobilenativefoundation.store.store5.StoreReadResponse

private class ScoringDataFlow(private val upstream: Flow<StoreReadResponse<out Scoring>>): Flow<Scoring> {
    override suspend fun collect(collector: FlowCollector<Scoring>) {
        // Without FilteredResponseFlow upstream, loading responses would reach requireData and
        // throw.
        upstream.collect(ScoringDataCollector(collector))
    }
}
