/*
 * Adapts a flow of entity lists into a flow of mapped lists by collecting the source through a
 * StreamAllMappingCollector.
 */
package com.obledex.app.persistence.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KType

internal class StreamAllMappingFlow(
    private val source: Flow<List<TheEntity>>,
    private val impl: ObjectBoxDaoImpl,
    private val type: KType
) : Flow<List<Any>> {
    override suspend fun collect(collector: FlowCollector<List<Any>>) {
        // Each collect call starts its own collection of the source.
        source.collect(
            StreamAllMappingCollector(
                collector = collector,
                impl = impl,
                type = type
            )
        )
    }
}
