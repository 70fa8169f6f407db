/*
 * Turns a flow of remote transactions into domain transactions by passing each element through the
 * repository's mapper as it arrives. Each collection re-collects the upstream flow, and an
 * exception from the mapper ends that collection.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.data.models.RemoteTransaction
import com.obledex.app.billing.domain.models.Transaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class MappedTransactionFlow(
    private val flow: Flow<RemoteTransaction>,
    private val repository: DefaultProductRepository,
) : Flow<Transaction> {
    override suspend fun collect(collector: FlowCollector<Transaction>) {
        flow.collect { remoteTransaction ->
            collector.emit(repository.mapRemoteTransaction(remoteTransaction))
        }
    }
}
