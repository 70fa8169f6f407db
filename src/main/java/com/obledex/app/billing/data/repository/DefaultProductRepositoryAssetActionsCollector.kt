/*
 * Wraps each value from an upstream flow in AssetActionsData and passes it downstream, while a
 * null value is passed on as null.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.domain.models.AssetAction
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class DefaultProductRepositoryAssetActionsCollector<T>(
    private val collector: FlowCollector<ProductStoreData.AssetActionsData?>
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        collector.emit(
            value?.let {
                // A value that is not a List throws ClassCastException here.
                ProductStoreData.AssetActionsData(it as List<AssetAction>)
            }
        )
    }
}
