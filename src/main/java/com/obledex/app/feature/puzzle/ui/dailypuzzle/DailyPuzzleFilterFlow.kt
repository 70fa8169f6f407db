/*
 * Wraps an upstream flow so collectors receive only its DailyPuzzle elements, dropping every other
 * value.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DailyPuzzleFilterFlow(
    private val upstream: Flow<Any?>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(DailyPuzzleFilterCollector(collector))
    }
}
