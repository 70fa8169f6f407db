/*
 * Converts each emitted entity list through impl.data with the stored type and passes the
 * resulting list to the wrapped collector.
 */
package com.obledex.app.persistence.datastore

import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KType

internal class StreamAllMappingCollector(
    private val collector: FlowCollector<List<Any>>,
    private val impl: ObjectBoxDaoImpl,
    private val type: KType
) : FlowCollector<List<TheEntity>> {
    override suspend fun emit(value: List<TheEntity>) {
        val mapped = mutableListOf<Any>()
        // Entities that map to null are dropped, so the forwarded list can be shorter or empty.
        value.forEach { e ->
            impl.data(e, type)?.let { obj -> mapped.add(obj) }
        }
        collector.emit(mapped)
    }
}
