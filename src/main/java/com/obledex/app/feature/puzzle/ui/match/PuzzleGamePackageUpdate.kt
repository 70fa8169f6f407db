/*
 * Takes a Loading state and returns a copy of it with the game package replaced, keeping every
 * other field of that Loading state.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.core.business.gamepackage.GamePackage

internal class PuzzleGamePackageUpdate(
  private val gamePackage: GamePackage,
) : suspend (PuzzleMatchViewModel.State.Loading) -> PuzzleMatchViewModel.State {
  override suspend fun invoke(state: PuzzleMatchViewModel.State.Loading): PuzzleMatchViewModel.State {
    return state.copy(gamePackage = gamePackage)
  }
}
