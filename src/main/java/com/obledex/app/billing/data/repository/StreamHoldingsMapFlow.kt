/*
 * Turns an untyped store response flow into a flow of holding lists.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.domain.models.Holding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StreamHoldingsMapFlow(
    private val flow: Flow<Any>
) : Flow<List<Holding>> {
    override suspend fun collect(collector: FlowCollector<List<Holding>>) {
        // Each collect subscribes upstream anew; responses without holdings arrive as empty lists.
        flow.collect(StreamHoldingsMapCollector(collector))
    }
}
