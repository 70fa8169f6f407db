/*
 * Forwards whether each incoming Int? is present, emitting true for any non-null value.
 */
package com.obledex.app.feature.poolmatches.data.repository

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector wrapper for OnActiveHasValueFlow.
 */
class OnActiveHasValueCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        // Zero still counts as present.
        downstream.emit(value != null)
    }
}
