/*
 * Checks the runtime type of each value and drops nulls and any value that is not
 * AccessStatusUpdated.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.data.datasource.ShopDataSource
import kotlinx.coroutines.flow.FlowCollector

// Forwards only access status update events to the downstream collector.
@Suppress("UNCHECKED_CAST")
class DefaultProductRepositorySpecialFilterCollector<T>(private val collector: FlowCollector<*>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The star-projected collector is cast so it accepts AccessStatusUpdated before each emit.
        value?.let { (it as? ShopDataSource.Event.AccessStatusUpdated)?.let {
            (collector as FlowCollector<ShopDataSource.Event.AccessStatusUpdated>)
                .emit(it)
        } }
    }
}
