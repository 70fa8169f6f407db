/*
 * Stores new puzzle progress in a loaded state, first asking for the selected page to be loaded
 * again when its page needs updating.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleViewModel.Event
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleViewModel.State

internal suspend fun DailyPuzzleViewModel.reduceProgress(progress: PuzzleProgress) = updateState {
    val loaded = it as? State.Loaded ?: return@updateState null
    // Unchanged progress yields null, skipping the log and the page check.
    if (progress == loaded.progress) return@updateState null

    logger.debug { "onPuzzleProgress: $progress" }
    val page = loaded.page
    // A null page compares false, so no page load is asked for.
    if (page?.needsUpdate(loaded.puzzle, progress) == true) {
        handleEvent(Event.LoadPage(loaded.selectedPage, true))
    }

    loaded.copy(progress = progress)
}
