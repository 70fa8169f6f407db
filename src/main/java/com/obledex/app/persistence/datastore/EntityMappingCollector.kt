/*
 * Records each upstream entity's id, then emits its mapped data, or null when the entity is
 * missing or expired.
 */
package com.obledex.app.persistence.datastore

import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KType
import kotlinx.coroutines.flow.FlowCollector

internal class EntityMappingCollector(
    private val downstream: FlowCollector<Any?>,
    private val lastId: AtomicLong,
    private val dao: ObjectBoxDaoImpl,
    private val type: KType,
) : FlowCollector<TheEntity?> {
    override suspend fun emit(value: TheEntity?) {
        // Null input stores -1, which DaoEventHandler treats as no entity seen.
        lastId.set(value?.id ?: -1L)
        val result = value
            ?.takeUnless { it.isExpired() }
            ?.let { dao.data(it, type) }
        downstream.emit(result)
    }
}
