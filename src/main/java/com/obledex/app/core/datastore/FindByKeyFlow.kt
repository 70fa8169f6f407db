/*
 * Picks, per emitted list, the first entity with a matching key.
 */
package com.obledex.app.core.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FindByKeyFlow(
    private val source: Flow<List<TheEntity>>,
    private val key: String
) : Flow<TheEntity?> {
    override suspend fun collect(collector: FlowCollector<TheEntity?>) {
        // Emits null on an empty list or no match; among duplicates, list order decides.
        source.collect { entities ->
            collector.emit(
                entities
                    .firstOrNull { it.key == key }
            )
        }
    }
}
