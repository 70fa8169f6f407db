/*
 * Presents a flow of untyped, nullable lists as a flow of AssetActionsData by collecting the
 * source through the asset-actions collector.
 */
package com.obledex.app.billing.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultProductRepositoryAssetActionsFlow(private val flow: Flow<List<*>?>) :
    Flow<ProductStoreData.AssetActionsData?> {

    override suspend fun collect(collector: FlowCollector<ProductStoreData.AssetActionsData?>) {
        flow.collect(
            DefaultProductRepositoryAssetActionsCollector(collector)
        )
    }
}
