/*
 * Models a list entry in two sealed variants, each deriving its id and joined status from the
 * wrapped puzzle and its optional progress. Onboarding gets its participant count from the caller
 * and never has a last-played time; Daily reads the count from its puzzle and carries trophy
 * counts. Each variant fixes its run index once, when it is built.
 */
package com.obledex.app.feature.puzzle.ui.puzzlelist.models

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.currentRunIndex
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.TrophyCount

import org.threeten.bp.ZonedDateTime

sealed class PuzzleListPuzzle {
    abstract val puzzle: Puzzle
    abstract val gamePackage: GamePackage
    abstract val participantCount: Int
    abstract val lastPlayed: ZonedDateTime?
    abstract val progress: PuzzleProgress?

    val puzzleId: String get() = puzzle.puzzleId

    /**
     * A non-null progress counts as the actor having joined; null means not joined.
     */
    val actorJoined: Boolean get() = progress != null

    data class Onboarding(
        override val puzzle: OnboardingPuzzle,
        override val gamePackage: GamePackage,
        override val participantCount: Int,
        override val progress: PuzzleProgress? = null
    ) : PuzzleListPuzzle() {

        override val lastPlayed: ZonedDateTime? = null
        val currentRunIndex: Int = puzzle.currentRunIndex(progress)
    }

    data class Daily(
        override val puzzle: DailyPuzzle,
        override val gamePackage: GamePackage,
        override val lastPlayed: ZonedDateTime? = null,
        override val progress: PuzzleProgress? = null,
        val trophyCounts: Collection<TrophyCount>
    ) : PuzzleListPuzzle() {

        override val participantCount: Int = puzzle.participantCount

        /**
         * The clock is read once, at construction, and the value is never refreshed; for example,
         * display day 3 gives index 2.
         */
        val currentRunIndex: Int = puzzle.displayDay(EloClock.now()) - 1
    }
}
