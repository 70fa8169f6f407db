/*
 * Screen item for an onboarding puzzle, which never carries a league change. participantCount
 * defaults to the puzzle's own count, and currentRunIndex is computed once from the progress given
 * at construction, so it does not follow later progress.
 */
package com.obledex.app.feature.tournament.ui.tournaments.models

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.currentRunIndex

data class OnboardingPuzzleTournament(
    override val puzzle: OnboardingPuzzle,
    override val progress: PuzzleProgress?,
    override val gamePackage: GamePackage,
    override val participantCount: Int = puzzle.participantCount,
    override val isNew: Boolean = false,
) : PuzzleTournament() {
    override val leagueChange: DailyPuzzleLeague.Change? = null
    val currentRunIndex: Int = puzzle.currentRunIndex(progress)
}
