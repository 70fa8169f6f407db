package com.obledex.app.feature.puzzle.ui.dailypuzzle

import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle

import kotlinx.coroutines.flow.FlowCollector

/** Filters out non-DailyPuzzle elements emitted by the upstream flow. */
class DailyPuzzleFilterCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Values of any other type, including null, are dropped without reaching downstream.
        if (value is DailyPuzzle) downstream.emit(value)
    }
}
