/*
 * Returns an Error state that keeps only the match context of the state captured at construction;
 * the state passed to invoke is ignored.
 */
package com.obledex.app.feature.puzzle.ui.match

internal class PuzzleFilesErrorUpdate(
  private val currentState: PuzzleMatchViewModel.State,
) : suspend (PuzzleMatchViewModel.State) -> PuzzleMatchViewModel.State {
  override suspend fun invoke(state: PuzzleMatchViewModel.State): PuzzleMatchViewModel.State {
    return PuzzleMatchViewModel.State.Error(
      matchContext = currentState.matchContext,
    )
  }
}
