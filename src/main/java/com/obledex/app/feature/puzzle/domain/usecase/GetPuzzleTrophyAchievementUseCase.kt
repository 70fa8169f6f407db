package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.NextTrophy
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.domain.models.trophy
import com.obledex.app.feature.tournament.domain.models.Trophy

/**
 * Decides whether the run [runIndex] of [puzzle] in [gamePackage] produced a trophy or a
 * league change, and if so returns the [PuzzleTrophyAchievement] for it.
 *
 *  1. Bail when there is no progress or not every run has been started yet.
 *  2. Non-onboarding puzzles without a league never produce an achievement.
 *  3. When [runIndex] is `runCount - 4`: the first run up to [runIndex] without a star yields
 *     an achievement without trophy carrying the league change of `next(null)`.
 *  4. Otherwise the trophy and league change are computed; onboarding puzzles only report
 *     promotions.
 */
class GetPuzzleTrophyAchievementUseCase(
) {
    operator fun invoke(
        puzzle: Puzzle,
        progress: PuzzleProgress?,
        gamePackage: GamePackage,
        runIndex: Int,
    ): PuzzleTrophyAchievement? {
        if (progress == null || puzzle.runCount > progress.startsPerRun.size) return null

        val isOnboarding = puzzle is OnboardingPuzzle
        if (!isOnboarding && puzzle.league == null) return null

        // Checkpoint four runs before the last, e.g. runCount 10 gives runIndex 6; this branch
        // never reaches the trophy logic below.
        if (runIndex == puzzle.runCount - 4) {
            for (i in 0..runIndex) {
                val star = DailyPuzzleStar.valueOf(i, puzzle, progress)
                // A null star counts like None, so a run without star data also yields the
                // achievement.
                if (star != null && star != DailyPuzzleStar.None) continue
                val league = puzzle.league
                return PuzzleTrophyAchievement(
                    trophy = null,
                    puzzle = puzzle,
                    progress = progress,
                    gamePackage = gamePackage,
                    leagueChange = league?.next(null)?.change(league),
                )
            }
            // Every run up to runIndex earned a star, so there is nothing to report.
            return null
        }

        val trophy = puzzle.trophy(progress)
        // Without a league, BluePuzzle counts as the full trophy.
        val fullTrophy = puzzle.league?.topTrophy() ?: Trophy.BluePuzzle
        val league = puzzle.league
        // Puzzles without a league are promoted to Silver only on a BluePuzzle trophy.
        val trophyLeague: DailyPuzzleLeague.Change? = if (league == null) {
            if (trophy == Trophy.BluePuzzle) {
                DailyPuzzleLeague.Change.Promotion(DailyPuzzleLeague.Silver)
            } else {
                null
            }
        } else {
            league.next(trophy)?.change(league)
        }
        // Before the last run, only a full trophy is reported; e.g. runCount 5 reports partial
        // trophies only at runIndex 4.
        if (trophy != fullTrophy && runIndex < puzzle.runCount - 1) return null

        val nextTrophy = NextTrophy.valueOf(puzzle, progress)
        // Skip when nothing changed: no league move, no next trophy and no full trophy.
        if (trophyLeague == null && nextTrophy == null && trophy != fullTrophy) return null
        // Onboarding reports only promotions; a demotion or no change returns null.
        if (isOnboarding && trophyLeague !is DailyPuzzleLeague.Change.Promotion) return null

        return PuzzleTrophyAchievement(
            trophy = trophy,
            puzzle = puzzle,
            progress = progress,
            gamePackage = gamePackage,
            leagueChange = trophyLeague,
            nextTrophy = nextTrophy,
        )
    }
}
