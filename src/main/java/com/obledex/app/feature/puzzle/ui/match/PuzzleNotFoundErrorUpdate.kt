/*
 * Returns an Error state holding the match context of the state captured at construction plus the
 * given game package; the state passed to invoke is not read.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.core.business.gamepackage.GamePackage

internal class PuzzleNotFoundErrorUpdate(
  private val currentState: PuzzleMatchViewModel.State,
  private val gamePackage: GamePackage,
) : suspend (PuzzleMatchViewModel.State) -> PuzzleMatchViewModel.State {
  override suspend fun invoke(state: PuzzleMatchViewModel.State): PuzzleMatchViewModel.State {
    return PuzzleMatchViewModel.State.Error(
      matchContext = currentState.matchContext,
      gamePackage = gamePackage
    )
  }
}
