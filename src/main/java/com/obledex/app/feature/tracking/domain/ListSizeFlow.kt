package com.obledex.app.feature.tracking.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted list to its size.
internal class ListSizeFlow(
    private val source: Flow<List<*>>
) : Flow<Int> {
    /**
     * Each collect starts a new collection of source; no results are cached.
     */
    override suspend fun collect(collector: FlowCollector<Int>) = source.collect(
        ListSizeCollector(collector)
    )
}
