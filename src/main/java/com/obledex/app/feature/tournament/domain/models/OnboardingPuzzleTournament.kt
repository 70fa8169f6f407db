/*
 * Pairs an onboarding puzzle with the player's progress under the puzzle tournament base. Unlike
 * the daily variant, participantCount is a constructor parameter that defaults to the puzzle's
 * count, and leagueChange is always null. currentRunIndex is computed once from the puzzle and
 * progress when the object is built.
 */
package com.obledex.app.feature.tournament.domain.models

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
    override val isNew: Boolean = false
) : PuzzleTournament() {

    override val leagueChange: DailyPuzzleLeague.Change? = null

    val currentRunIndex: Int = puzzle.currentRunIndex(progress)
}
