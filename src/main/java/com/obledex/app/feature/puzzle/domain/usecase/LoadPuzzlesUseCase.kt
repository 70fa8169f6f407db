/*
 * Builds the list of puzzles to show from daily and onboarding puzzles and the actor's progress.
 * Daily puzzles outside their visible window are dropped first. Onboarding puzzles that are
 * already completed are dropped next. A game's daily puzzles stay hidden while that game's
 * onboarding is still pending. Onboarding puzzles are appended only for games that have no daily
 * puzzle left.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.isCompleted
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository

class LoadPuzzlesUseCase(
    private val puzzleRepository: PuzzleRepository,
) {
    suspend operator fun invoke(
        dailyPuzzles: Collection<DailyPuzzle>,
        onboardingPuzzles: Collection<OnboardingPuzzle>,
        achievements: Map<String, PuzzleGameStatus>,
        progresses: Map<String, PuzzleProgress>? = null,
    ): List<Puzzle> {
        val now = EloClock.now()
        val today = now.epochDay

        // Event puzzles stay visible from one day before their start until one day after their end
        val dailyPuzzles = dailyPuzzles
            .asSequence()
            .filterNot {
                if(it.isEvent) {
                    // Worked example: with a start on day 100, today = 99 gives startDiff -1 and
                    // the puzzle is kept, while today = 98 gives -2 and it is dropped. With an end
                    // on day 105, today = 107 gives endDiff 2 and it is dropped.
                    val startDiff = today - it.localStartDate.epochDay
                    val endDiff = today - it.localEndDate.epochDay
                    startDiff < -1 || endDiff > 1
                } else {
                    it.isFinished(now)
                }
            }
            .toList()
        val incompletePuzzles = buildList {
            dailyPuzzles.mapTo(this) { it.puzzleId }
            onboardingPuzzles.forEach { add(it.puzzleId) }
        }
        // A map passed by the caller is used as is. Otherwise progress is fetched and keyed by
        // puzzle id, and for a duplicate id the last entry wins.
        val progresses = progresses
            ?: puzzleRepository
                .listPuzzleProgressesForActor()
                .associateBy { it.puzzleId }

        val onboardingPuzzles = onboardingPuzzles
            .filter {
                val progress = progresses[it.puzzleId]
                progress == null || !it.isCompleted(progress)
            }
        // If several pending onboarding puzzles share a game, only the last one is kept as that
        // game's entry.
        val onboardingPuzzleMap = onboardingPuzzles.associateBy { it.gameId }
        // A daily puzzle survives if any one of these holds: it already has progress, its game has
        // no pending onboarding, its game has an achievement entry, or that game's onboarding
        // puzzle counts as completed.
        val filteredPuzzles = dailyPuzzles
            .filter { puzzle ->
                progresses.containsKey(puzzle.puzzleId)
                        || !onboardingPuzzleMap.containsKey(puzzle.gameId)
                        || achievements.containsKey(puzzle.gameId)
                        || onboardingPuzzleMap[puzzle.gameId]
                    ?.let { it.isCompleted(progresses[it.puzzleId]) } == true
            }

        val dailyGames = filteredPuzzles
            .mapTo(mutableSetOf()) { it.gameId }

        // Kept daily puzzles come first in the result, followed by onboarding puzzles for games
        // without a kept daily puzzle.
        return filteredPuzzles + onboardingPuzzles.filterNot {
            dailyGames.contains(it.gameId)
        }
    }
}
