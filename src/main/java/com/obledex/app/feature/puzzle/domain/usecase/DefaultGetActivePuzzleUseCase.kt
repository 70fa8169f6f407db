/*
 * Finds the actor's first unfinished puzzle for a game at the current clock time and wraps it as a
 * daily or onboarding result. invoke calls payload only when asked for it. payload builds a
 * tournament from the actor's progress and the game package, so a missing game package makes the
 * whole lookup return null.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.tournament.domain.models.DailyPuzzleTournament
import com.obledex.app.feature.tournament.domain.models.OnboardingPuzzleTournament
import com.obledex.app.feature.tournament.domain.models.PuzzleTournament

class DefaultGetActivePuzzleUseCase(
    private val puzzleRepository: PuzzleRepository,
    private val gamePackageRepository: GamePackageRepository,
) : GetActivePuzzleUseCase {

    override suspend operator fun invoke(gameId: String, withPayload: Boolean): GetActivePuzzleUseCase.Result? {
        val now = EloClock.now()
        val puzzle = puzzleRepository.listPuzzlesForActor().firstOrNull { it.gameId == gameId && !it.isFinished(now) }
            ?: return null
        // When a payload is requested but cannot be built, invoke returns null rather than a
        // result without a payload.
        val payload = if (withPayload) payload(puzzle) ?: return null else null
        // Completion is known only from a payload, so without one isCompleted is always false.
        val isCompleted = (payload?.progress != null)
        // Puzzle types other than daily and onboarding yield null here and in payload.
        return when (puzzle) {
            is DailyPuzzle -> GetActivePuzzleUseCase.Result.Daily(puzzle.puzzleId, payload, isCompleted)
            is OnboardingPuzzle -> GetActivePuzzleUseCase.Result.Onboarding(puzzle.puzzleId, payload, isCompleted)
            else -> null
        }
    }

    suspend fun payload(puzzle: Puzzle): PuzzleTournament? {
        // Progress may be absent, in which case the tournament gets null progress.
        val progress = puzzleRepository.listPuzzleProgressesForActor().firstOrNull { it.puzzleId == puzzle.puzzleId }
        val gamePackage = gamePackageRepository.gamePackage(puzzle.gameId) ?: return null
        return when (puzzle) {
            is DailyPuzzle -> DailyPuzzleTournament(puzzle, progress, gamePackage)
            is OnboardingPuzzle -> OnboardingPuzzleTournament(puzzle, progress, gamePackage)
            else -> null
        }
    }
}
