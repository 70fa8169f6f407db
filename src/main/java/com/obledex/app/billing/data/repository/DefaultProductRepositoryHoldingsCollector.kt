/*
 * Turns each upstream value into HoldingsData for the downstream collector and passes null on as
 * null.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.domain.models.Holding
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class DefaultProductRepositoryHoldingsCollector<T>(
    private val collector: FlowCollector<ProductStoreData.HoldingsData?>
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        collector.emit(
            value?.let {
                // Throws ClassCastException unless the value is a List, and the element type is
                // not checked.
                ProductStoreData.HoldingsData(it as List<Holding>)
            }
        )
    }
}
