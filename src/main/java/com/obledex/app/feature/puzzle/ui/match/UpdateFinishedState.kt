/*
 * Applies a suspending transform only when the nullable state is Finished, otherwise returning
 * null.
 */
package com.obledex.app.feature.puzzle.ui.match

private suspend fun PuzzleMatchViewModel.State?.updateFinishedState(block: suspend (PuzzleMatchViewModel.State.Finished) -> PuzzleMatchViewModel.State) =
    (this as? PuzzleMatchViewModel.State.Finished)?.let { block(it) }
