/*
 * Builds a Loaded state entirely from the puzzle, match context, actor, run index and files given
 * at construction, so no field of the state passed in carries over.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.domain.models.Puzzle

internal class PuzzleLoadedUpdate(
  private val puzzle: Puzzle,
  private val matchContext: AbstractMatchContext,
  private val actor: User,
  private val runIndex: Int,
  private val files: GamePackageFiles,
) : suspend (PuzzleMatchViewModel.State) -> PuzzleMatchViewModel.State {
  /**
   * The result depends only on the five constructor values, so repeated calls yield Loaded states
   * built from the same values.
   */
  override suspend fun invoke(state: PuzzleMatchViewModel.State): PuzzleMatchViewModel.State {
    return PuzzleMatchViewModel.State.Loaded(
      puzzle = puzzle,
      matchContext = matchContext,
      actor = actor,
      runIndex = runIndex,
      files = files
    )
  }
}
