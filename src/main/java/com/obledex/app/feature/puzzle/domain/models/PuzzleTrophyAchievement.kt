/*
 * Builds the record of what a puzzle attempt earned: the trophy, the jewels and any league change.
 * The first map decides how to get them. If there is no game status and the run is over, it
 * computes the trophy from the puzzle and takes the league change from the puzzle's league.
 * Otherwise it passes to the second map, which reads the trophy from the reward keys and the
 * change from the status entitlement.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.tournament.domain.models.Trophy

data class PuzzleTrophyAchievement(
    val trophy: Trophy?,
    val puzzle: Puzzle,
    val progress: PuzzleProgress?,
    val gamePackage: GamePackage,
    val leagueChange: DailyPuzzleLeague.Change? = null,
    val nextTrophy: NextTrophy? = null
) {

    /**
     * Reads the Jewel entry of the reward and narrows the Long to Int; it is 0 when progress, its
     * reward or the entry is missing.
     */
    val jewelsEarned: Int =
        (progress?.reward?.get(Asset.Jewel) ?: 0L).toInt()

    companion object {

        fun map(
            puzzle: Puzzle,
            progress: PuzzleProgress?,
            puzzleGameStatus: PuzzleGameStatus?,
            gamePackage: GamePackage
        ): PuzzleTrophyAchievement {

            var change: DailyPuzzleLeague.Change? = null
            // A run counts as over once it is finished or once all runs have been started; for
            // example, with runCount 3, three starts is enough even when finished is false.
            if (puzzleGameStatus == null && progress != null &&
                (progress.finished || progress.startsPerRun.size >= puzzle.runCount)
            ) {
                val trophy = puzzle.trophy(progress)
                when (val league = puzzle.league) {
                    null -> {
                        // A puzzle without a league is promoted to Silver on a Blue trophy.
                        when (trophy) {
                            Trophy.BluePuzzle ->
                                change = DailyPuzzleLeague.Change.Promotion(DailyPuzzleLeague.Silver)

                            else -> {
                                // Skipping.
                            }
                        }
                    }

                    else -> {
                        // league.next(trophy) may return null, and then change stays null.
                        change = league.next(trophy)?.change(league)
                    }
                }
                return PuzzleTrophyAchievement(
                    trophy = trophy,
                    puzzle = puzzle,
                    progress = progress,
                    gamePackage = gamePackage,
                    leagueChange = change
                )
            }
            // A present status takes the change from its entitlement, from previous to current; a
            // null entitlement leaves change null.
            if (puzzleGameStatus != null) {
                change = puzzleGameStatus.entitlement?.let {
                    it.current.change(it.previous)
                }
            }
            // Also reached with no status while the run is still going, and then change stays
            // null.
            return map(puzzle, progress, gamePackage, change)
        }

        // The trophy is the first reward key found in PuzzlePieceAssets, so the order of the map's
        // keys decides which one wins; it is null when there is no such key.
        fun map(
            puzzle: Puzzle,
            progress: PuzzleProgress?,
            gamePackage: GamePackage,
            leagueChange: DailyPuzzleLeague.Change? = null
        ): PuzzleTrophyAchievement =
            PuzzleTrophyAchievement(
                trophy = progress?.reward?.keys?.firstOrNull {
                    it in Asset.PuzzlePieceAssets
                }?.let {
                    Trophy.valueOfAsset(it)
                },
                puzzle = puzzle,
                progress = progress,
                gamePackage = gamePackage,
                leagueChange = leagueChange
            )
    }
}
