/*
 * Models exactly three states for puzzle match content: loading, a trophy achievement to show, or
 * the match scores.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.feature.puzzle.domain.models.PuzzleMatchScores
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement

internal sealed interface ContentState {
  public object Loading : ContentState

  public data class Achievement(
    public val achievement: PuzzleTrophyAchievement,
  ) : ContentState

  public data class Scores(
    public val scores: PuzzleMatchScores,
  ) : ContentState
}
