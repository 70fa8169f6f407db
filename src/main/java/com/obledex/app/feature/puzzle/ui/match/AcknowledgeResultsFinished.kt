package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleMatchScores
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.ui.match.PuzzleMatchViewModel.State

/**
 * Only builds the Finished state and fetches nothing, so progress, scores and achievement must
 * already be loaded. Nulls pass through unchanged.
 */
fun acknowledgeResultsFinished(
    matchContext: AbstractMatchContext,
    actor: User,
    puzzle: Puzzle,
    progress: PuzzleProgress?,
    scores: PuzzleMatchScores?,
    puzzleFinished: Boolean,
    achievement: PuzzleTrophyAchievement?
): State.Finished = State.Finished(
    matchContext = matchContext,
    actor = actor,
    puzzle = puzzle,
    progress = progress,
    scores = scores,
    puzzleFinished = puzzleFinished,
    achievement = achievement
)
