/*
 * Emits the size of each list it receives downstream, so a three-element list gives 3.
 */
package com.obledex.app.feature.tracking.domain

import kotlinx.coroutines.flow.FlowCollector

internal class ListSizeCollector<in T : List<*>>(
    private val downstream: FlowCollector<Int>
) : FlowCollector<T> {
    override suspend fun emit(value: T) = downstream.emit(value.size)
}
