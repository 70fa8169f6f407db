/*
 * Turns an untyped store response flow into a flow of asset action lists.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.domain.models.AssetAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StreamActionsMapFlow(
    private val flow: Flow<Any>
) : Flow<List<AssetAction>> {
    override suspend fun collect(collector: FlowCollector<List<AssetAction>>) {
        // Each collect subscribes upstream anew; responses without actions arrive as empty lists.
        flow.collect(StreamActionsMapCollector(collector))
    }
}
