package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleMatchScores
import com.obledex.app.feature.puzzle.domain.usecase.PuzzleMatchScoresUseCase

/**
 * Scores the run for the actor's user id with the flag set to true. The returned scores may be null.
 */
suspend fun PuzzleMatchScoresUseCase.acknowledgeResultsScores(
    actor: User,
    puzzle: Puzzle,
    result: Match,
    runIndex: Int
): PuzzleMatchScores? = invoke(
    actor.userId,
    puzzle,
    result,
    true,
    runIndex
)
