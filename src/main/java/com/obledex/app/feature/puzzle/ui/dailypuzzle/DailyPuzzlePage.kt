/*
 * Models the daily puzzle screen's pages as a sealed hierarchy: an info page, one page per puzzle
 * day and a rankings page. Each page has a stable id and a needsUpdate check that compares its
 * stored snapshot with fresh tournament and progress data. Name.Day holds a day's time window and
 * run index and decides whether that day is today, whether it is playable, and which points were
 * earned.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isTomorrow
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleWeekRank
import com.obledex.app.feature.puzzle.domain.models.PuzzleLeaderboard
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleRunType
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

sealed class DailyPuzzlePage {
    abstract fun needsUpdate(tournament: DailyPuzzle, progress: PuzzleProgress?): Boolean
    abstract val id: String
    data class Info(
        val participantCount: Int,
        val finished: Boolean = false,
        val achievement: PuzzleTrophyAchievement? = null,
        val leagueChange: DailyPuzzleLeague.Change? = null,
        val videoUrl: String? = null,
    ) : DailyPuzzlePage() {
        override val id get() = "Info"

        /**
         * The page needs an update when the participant count changed, when progress is null, or
         * when the finished flag no longer matches progress.
         */
        override fun needsUpdate(tournament: DailyPuzzle, progress: PuzzleProgress?) =
            tournament.participantCount != participantCount || progress == null || finished != progress.finished
    }

    sealed class Name {
        object Info : Name()

        data class Day(
            val date: ZonedDateTime,
            val runIndex: Int,
            val groupKey: Group.Key,
        ): Name() {
            /**
             * start is midnight of date's day; end is set to 86,399,999 ms into the day, which is
             * 23:59:59.999. Both keep date's zone.
             */
            val start = date.with(ChronoField.MILLI_OF_DAY, 0)
            // Last millisecond of the day
            val end = date.with(
                ChronoField.MILLI_OF_DAY,
                (24.toDuration(DurationUnit.HOURS) - 1.toDuration(DurationUnit.MILLISECONDS)).inWholeMilliseconds
            )

            /**
             * Both bounds are inclusive.
             */
            fun isToday(now: ZonedDateTime) = now <= end && now >= start

            /**
             * && binds tighter than ||, so a DailyPlus day that starts tomorrow is playable no
             * matter what the other bounds say.
             */
            fun canBePlayed(now: ZonedDateTime, puzzle: DailyPuzzle) = now >= start && now <= puzzle.localEndDate && now <= EloClock.now()
                    || puzzle.runType == PuzzleRunType.DailyPlus && this.start.isTomorrow(now)

            /**
             * Points are returned only if the run at runIndex was started. A missing start entry
             * counts as 0 and gives null.
             */
            fun actorPoints(progress: PuzzleProgress?) =
                progress?.startsPerRun?.getOrElse(runIndex) { 0 }?.takeIf{ it > 0 }?.let {
                    progress.pointsPerRun?.getOrNull(runIndex)
                }
        }

        object Rankings : Name()
    }

    data class PuzzleDay(
        val day: Name.Day,
        val leaderboard: PuzzleLeaderboard?,
        val progress: PuzzleProgress?,
    ) : DailyPuzzlePage() {
        override fun needsUpdate(tournament: DailyPuzzle, progress: PuzzleProgress?): Boolean = this.progress != progress
        /**
         * Each day's id includes its run index, for example "PuzzleDay(2)".
         */
        override val id = "PuzzleDay(${day.runIndex})"
    }

    data class Ranks(
        val rankings: List<DailyPuzzleWeekRank>,
        val topThreeLastWeek: List<DailyPuzzleWeekRank>?,
        val progress: PuzzleProgress?,
        val leagueChange: DailyPuzzleLeague.Change? = null,
        val finished: Boolean = false,
        val achievement: PuzzleTrophyAchievement? = null,
    ) : DailyPuzzlePage() {
        /**
         * As with PuzzleDay, the tournament is ignored and only a change in progress triggers an
         * update.
         */
        override fun needsUpdate(tournament: DailyPuzzle, progress: PuzzleProgress?): Boolean = this.progress != progress
        override val id get() = "Ranks"
    }
}
