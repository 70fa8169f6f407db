/*
 * Base for tournaments built on a Puzzle rather than a Tournament. Subclasses supply the puzzle,
 * progress, package, participant count and flags, and gameId is read from the puzzle on each
 * access.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress

abstract class PuzzleTournament {

    abstract val puzzle: Puzzle
    abstract val participantCount: Int
    abstract val progress: PuzzleProgress?
    abstract val gamePackage: GamePackage
    abstract val isNew: Boolean
    abstract val leagueChange: DailyPuzzleLeague.Change?

    val gameId: String
        get() = puzzle.gameId
}
