/*
 * Common base for puzzle list items, holding the puzzle, its optional progress, game package and
 * participant count that TournamentsMapper sorts them by; gameId always reads from the puzzle.
 */
package com.obledex.app.feature.tournament.ui.tournaments.models

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress

abstract class PuzzleTournament {
    abstract val puzzle: Puzzle
    abstract val progress: PuzzleProgress?
    abstract val gamePackage: GamePackage
    abstract val participantCount: Int
    abstract val isNew: Boolean
    abstract val leagueChange: DailyPuzzleLeague.Change?

    val gameId: String get() = puzzle.gameId
}
