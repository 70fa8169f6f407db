/*
 * Skips straight to a Finished state for a test match, filling in the given actor, daily puzzle,
 * progress and optional achievement together with fixed placeholder scores; the incoming state is
 * discarded.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleMatchScores
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.domain.models.TestMatchContext

internal class PuzzleMatchViewModelLoadDummyResults3(
  private val matchContext: TestMatchContext,
  private val actor: User,
  private val puzzle: DailyPuzzle,
  private val progress: PuzzleProgress,
  private val achievement: PuzzleTrophyAchievement?,
) : suspend (PuzzleMatchViewModel.State) -> PuzzleMatchViewModel.State {
  override suspend fun invoke(state: PuzzleMatchViewModel.State): PuzzleMatchViewModel.State {
    // Scores are constants: 300 rounds, no performance and round 0 reached, so every call shows
    // the same numbers whatever the progress holds.
    val dummyScores = PuzzleMatchScores(
      rounds = 300,
      performance = null,
      roundReached = 0,
    )
    // When achievement is null, the Finished state carries no new achievement; speech is always
    // reported as available.
    return PuzzleMatchViewModel.State.Finished(
      matchContext = matchContext,
      actor = actor,
      puzzle = puzzle,
      progress = progress,
      scores = dummyScores,
      speechFeatureAvailable = true,
      newAchievement = achievement,
    )
  }
}
