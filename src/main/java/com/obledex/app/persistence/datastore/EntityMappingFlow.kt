/*
 * Maps an upstream of nullable entities into decoded values via EntityMappingCollector, updating
 * the shared lastId on each item.
 */
package com.obledex.app.persistence.datastore

import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EntityMappingFlow(
    private val upstream: Flow<TheEntity?>,
    private val lastId: AtomicLong,
    private val dao: ObjectBoxDaoImpl,
    private val type: KType,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collection gets a fresh collector but the same lastId and dao.
        upstream.collect(
            EntityMappingCollector(collector, lastId, dao, type)
        )
    }
}
