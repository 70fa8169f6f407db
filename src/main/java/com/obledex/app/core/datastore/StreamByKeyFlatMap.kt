/*
 * Flat-map step that ignores its Unit input and streams lists of entities whose key exactly
 * matches, case-sensitive, to the collector.
 */
package com.obledex.app.core.datastore

import io.objectbox.kotlin.toFlow
import io.objectbox.query.QueryBuilder

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onCompletion

class StreamByKeyFlatMap(
    private val dao: ObjectBoxDao,
    private val key: String
) : suspend FlowCollector<List<TheEntity>>.(Unit) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<TheEntity>>, value: Unit) {
        // emitAll suspends until the subscription flow ends, and onCompletion also fires on
        // cancellation or error, closing the query then too.
        dao.box
            .query()
            .equal(TheEntity_.key, key, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build()
            .run {
                // The query is closed once the subscription flow completes
                subscribe()
                    .toFlow()
                    .onCompletion { close() }
                    .run { collector.emitAll(this) }
            }
    }
}
