/*
 * Presents a flow of untyped, nullable lists as a RemoteProductsData flow, handing each value to
 * the remote-products collector during collect.
 */
package com.obledex.app.billing.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultProductRepositoryRemoteProductsFlow(private val flow: Flow<List<*>?>) :
    Flow<ProductStoreData.RemoteProductsData?> {
    override suspend fun collect(collector: FlowCollector<ProductStoreData.RemoteProductsData?>) {
        flow.collect(
            DefaultProductRepositoryRemoteProductsCollector(collector)
        )
    }
}
