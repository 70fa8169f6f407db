/*
 * Replaces any state with a Loading state for a test match context and the given game package,
 * with showingTestResults set to true, and ignores the state passed in.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.puzzle.domain.models.TestMatchContext

internal class PuzzleMatchViewModelLoadDummyResults2(
  private val matchContext: TestMatchContext,
  private val gamePackage: GamePackage,
) : suspend (PuzzleMatchViewModel.State) -> PuzzleMatchViewModel.State {
  override suspend fun invoke(state: PuzzleMatchViewModel.State): PuzzleMatchViewModel.State {
    return PuzzleMatchViewModel.State.Loading(
      matchContext = matchContext,
      gamePackage = gamePackage,
      showingTestResults = true,
    )
  }
}
