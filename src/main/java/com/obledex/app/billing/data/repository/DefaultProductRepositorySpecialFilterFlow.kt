/*
 * Narrows any upstream flow to its AccessStatusUpdated events by collecting the source through the
 * filter collector.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.data.datasource.ShopDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class DefaultProductRepositorySpecialFilterFlow(private val flow: Flow<*>) :
    Flow<ShopDataSource.Event.AccessStatusUpdated> {

    /**
     * This unchecked cast cannot fail at runtime, because the collector checks the type of each
     * value.
     */
    override suspend fun collect(collector: FlowCollector<ShopDataSource.Event.AccessStatusUpdated>) {
        (flow as Flow<ShopDataSource.Event>).collect(
            DefaultProductRepositorySpecialFilterCollector(collector)
        )
    }
}
