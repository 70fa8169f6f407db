/*
 * Turns each optional entity from the source into data decoded by the dao for the given type.
 */
package com.obledex.app.core.datastore

import kotlin.reflect.KType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DataFromEntityFlow(
    private val source: Flow<TheEntity?>,
    private val dao: ObjectBoxDao,
    private val type: KType
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
       // Emits null, not nothing, when the entity is missing or isExpired() is not exactly false.
       source.collect { entity ->
           collector.emit(
               entity
                   ?.takeIf { it.isExpired() == false }
                   ?.let { dao.data(it, type) }
           )
       }
    }
}
