/*
 * Decodes each emitted entity list through the dao for one type.
 */
package com.obledex.app.core.datastore

import kotlin.reflect.KType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DataListFlow(
    private val source: Flow<List<TheEntity>>,
    private val dao: ObjectBoxDao,
    private val type: KType
) : Flow<List<Any>> {
    override suspend fun collect(collector: FlowCollector<List<Any>>) {
        // Entities the dao decodes to null are dropped, so the output can be shorter than the
        // input.
        source.collect { entities ->
            collector.emit(
                entities.mapNotNull { dao.data(it, type) },
            )
        }
    }
}
