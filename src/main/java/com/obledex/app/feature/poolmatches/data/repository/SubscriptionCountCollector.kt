package com.obledex.app.feature.poolmatches.data.repository

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector wrapper that logs each subscription count and emits whether it is positive.
 */
class SubscriptionCountCollector(
    private val downstream: FlowCollector<Boolean>,
    private val manager: DefaultPoolMatchManager,
) : FlowCollector<Number> {
    override suspend fun emit(value: Number) {
        val intValue = value.toInt()
        manager.logger.verbose {
            "onSubscriptionCount: $intValue"
        }
        // Zero and negative counts both give false; for example, 3 gives true and 0 gives false.
        downstream.emit(intValue > 0)
    }
}
