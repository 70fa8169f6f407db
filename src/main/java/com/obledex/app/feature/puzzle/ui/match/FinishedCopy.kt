/*
 * Holds a suspending transform that copies a Finished match state with flag cleared.
 */
package com.obledex.app.feature.puzzle.ui.match

private val finishedCopy: suspend (PuzzleMatchViewModel.State.Finished) -> PuzzleMatchViewModel.State
    = { it.copy(flag = false) }
