package com.obledex.app.feature.puzzle.ui.dailypuzzle

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress

/**
 * Small models that allow to select which footer to display.
 *
 * Depending on the user, puzzle & progress, two different footers are used:
 *
 *  - The [Play] footer.
 *  - The [ActorNotJoined] footer.
 */
sealed class FooterSelector {

    /**
     * Shared by both footers, so callers can read the actor and puzzle without matching on the
     * subtype.
     */
    abstract val actor: User
    abstract val puzzle: DailyPuzzle

    data class ActorNotJoined(
        override val actor: User,
        override val puzzle: DailyPuzzle,
        val today: DailyPuzzlePage.Name.Day,
    ) : FooterSelector()

    /**
     * The progress may be null.
     */
    data class Play(
        override val actor: User,
        override val puzzle: DailyPuzzle,
        val progress: PuzzleProgress?,
        val day: DailyPuzzlePage.Name.Day,
    ) : FooterSelector()
}
