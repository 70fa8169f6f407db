/*
 * Reduces each upstream entity list to its soonest-expiring entity, skipping empty lists, through
 * an ExpiredEntityCollector per collection.
 */
package com.obledex.app.persistence.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ExpiredEntityFlow(
    private val upstream: Flow<List<TheEntity>>,
) : Flow<TheEntity> {
    override suspend fun collect(collector: FlowCollector<TheEntity>) {
        upstream.collect(
            ExpiredEntityCollector(collector)
        )
    }
}
