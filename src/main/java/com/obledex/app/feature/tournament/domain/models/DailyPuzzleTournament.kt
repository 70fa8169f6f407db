/*
 * Pairs a daily puzzle with the player's progress and works out which puzzle trophy has been
 * reached by a given time. reachedTrophy counts the runs that are past or already started, grades
 * each through DailyPuzzleStar, and returns the best trophy every counted run reaches.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import org.threeten.bp.ZonedDateTime
import kotlin.math.min

data class DailyPuzzleTournament(
    override val puzzle: DailyPuzzle,
    override val progress: PuzzleProgress?,
    override val gamePackage: GamePackage,
    override val isNew: Boolean = false,
    override val leagueChange: DailyPuzzleLeague.Change? = null
) : PuzzleTournament() {

    override val participantCount: Int = puzzle.participantCount

    fun reachedTrophy(now: ZonedDateTime): Trophy? {
        val runCount = puzzle.runCount

        val currentRunStartCount = puzzle.currentRunStartCount(now, progress)

        // The current run counts once it has been started
        val currentRunStarted = if (currentRunStartCount > 0) 1 else 0

        // A null run index counts all runCount runs as due.
        val runIndex = puzzle.runIndex(now) ?: runCount

        // For example, runIndex 2 with the current run started gives 3 runs. The cap keeps the
        // result at runCount, e.g. 5, even when runIndex is null and a run has been started.
        val finishedRuns = min(runIndex + currentRunStarted, runCount)

        // The counts build on each other, so a gold run also adds to the silver and blue totals.
        val stars = intArrayOf(0, 0, 0) // blue or better, silver or better, gold
        for (i in 0 until finishedRuns) {
            when (DailyPuzzleStar.valueOf(i, puzzle, progress)) {
                DailyPuzzleStar.Gold -> {
                    stars[2] += 1
                    stars[1] += 1
                    stars[0] += 1
                }
                DailyPuzzleStar.Silver -> {
                    stars[1] += 1
                    stars[0] += 1
                }
                DailyPuzzleStar.Blue -> {
                    stars[0] += 1
                }
                else -> {}
            }
        }

        // Each trophy needs every counted run at that level or better. Gold, Gold, Silver gives
        // SilverPuzzle, while zero counted runs or any run below Blue gives null.
        return when {
            finishedRuns > 0 && stars[2] >= finishedRuns -> {
                Trophy.GoldPuzzle
            }
            finishedRuns > 0 && stars[1] >= finishedRuns -> {
                Trophy.SilverPuzzle
            }
            finishedRuns > 0 && stars[0] >= finishedRuns -> {
                Trophy.BluePuzzle
            }
            else -> null
        }
    }
}
