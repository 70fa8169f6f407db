/*
 * Wraps a Boolean collector and passes along every received value negated, so true arrives
 * downstream as false.
 */
package com.obledex.app.ui.main

import kotlinx.coroutines.flow.FlowCollector

class SessionIndicatorInvertedScreenCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        this@SessionIndicatorInvertedScreenCollector.collector.emit(!value)
    }
}
