package com.obledex.app.feature.puzzle.ui.dailypuzzle

import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleViewModel.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the loaded states of the source flow.
internal class LoadedStateFlow(private val source: Flow<State>) : Flow<State.Loaded> {
    override suspend fun collect(collector: FlowCollector<State.Loaded>) {
        // Other states are skipped without ending collection, which lasts exactly as long as the
        // source flow.
        source.collect { if (it is State.Loaded) collector.emit(it) }
    }
}
