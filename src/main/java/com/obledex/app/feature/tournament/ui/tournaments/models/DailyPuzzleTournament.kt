/*
 * Screen item for a daily puzzle that also works out which trophy the actor has earned.
 * reachedTrophy walks the runs up to the current one, grades each with DailyPuzzleStar, and awards
 * the highest tier that every checked run reached.
 */
package com.obledex.app.feature.tournament.ui.tournaments.models

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.tournament.domain.models.Trophy
import org.threeten.bp.ZonedDateTime

data class DailyPuzzleTournament(
    override val puzzle: DailyPuzzle,
    override val progress: PuzzleProgress?,
    override val gamePackage: GamePackage,
    override val isNew: Boolean = false,
    override val leagueChange: DailyPuzzleLeague.Change? = null,
) : PuzzleTournament() {
    /**
     * Fixed at construction from the puzzle's count.
     */
    override val participantCount: Int = puzzle.participantCount

    fun reachedTrophy(now: ZonedDateTime): Trophy? {
        val runCount = puzzle.runCount
        val currentRunStartCount = puzzle.currentRunStartCount(now, progress)
        val run = puzzle.runIndex(now) ?: runCount
        // Runs to check: the run index, or runCount when it is null, plus one when the current run
        // has started, capped at runCount; index 2 with a started run gives 3.
        val checkedRunCount = minOf(run + if (currentRunStartCount > 0) 1 else 0, runCount)
        val starCount = intArrayOf(0, 0, 0)
        (0 until checkedRunCount).forEach { runIndex ->
            when (DailyPuzzleStar.valueOf(runIndex, puzzle, progress)) {
                // Tiers are cumulative: a gold star also counts toward silver and blue.
                DailyPuzzleStar.Gold -> {
                    starCount[2] += 1
                    starCount[1] += 1
                    starCount[0] += 1
                }
                DailyPuzzleStar.Silver -> {
                    starCount[1] += 1
                    starCount[0] += 1
                }
                DailyPuzzleStar.Blue -> {
                    starCount[0] += 1
                }
                else -> {
                }
            }
        }
        // A trophy needs every checked run at that tier; stars Gold, Gold, Silver give counts 3,
        // 3, 2 for blue, silver, gold and so a silver trophy; zero checked runs give null.
        return when {
            checkedRunCount > 0 && starCount[2] >= checkedRunCount -> Trophy.GoldPuzzle
            checkedRunCount > 0 && starCount[1] >= checkedRunCount -> Trophy.SilverPuzzle
            checkedRunCount > 0 && starCount[0] >= checkedRunCount -> Trophy.BluePuzzle
            else -> null
        }
    }
}
