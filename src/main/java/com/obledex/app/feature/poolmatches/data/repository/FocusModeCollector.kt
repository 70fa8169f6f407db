/*
 * Turns each TopCardMatch into its focusMode flag and forwards it downstream.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.business.cardstack.TopCardMatch

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector wrapper that maps TopCardMatch to focusMode boolean.
 */
class FocusModeCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<TopCardMatch?> {
    override suspend fun emit(value: TopCardMatch?) {
        // A null match emits false rather than being skipped.
        downstream.emit(
            value?.focusMode ?: false
        )
    }
}
