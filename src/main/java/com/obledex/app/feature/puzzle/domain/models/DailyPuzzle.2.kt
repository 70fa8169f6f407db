package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.tournament.domain.models.price
import org.threeten.bp.ZonedDateTime
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.hours

fun DailyPuzzle.price(progress: PuzzleProgress?, runIndex: Int): AssetPrice? = price(progress, runIndex, EloClock.now())

    fun DailyPuzzle.price(progress: PuzzleProgress?, runIndex: Int, now: ZonedDateTime): AssetPrice? {
        // A missing progress or run entry counts as zero starts.
        val matchStartCount = progress?.startsPerRun?.getOrNull(runIndex) ?: 0
        return price(runIndex, matchStartCount, now)
    }

    fun DailyPuzzle.price(runIndex: Int, matchStartCount: Int, now: ZonedDateTime = EloClock.now()): AssetPrice? {
        // Whole days since localStartDate, truncated toward zero. Example: 30 hours after the
        // start gives 1.25, so 1; 10 hours before the start gives 0, not -1.
        val dailyPuzzleRunIndex = ((now.epochMillis - this.localStartDate.epochMillis).milliseconds / 24.hours).toInt()
        // Branch order matters. Past runs always use lateRetryPrice, even if never started; later
        // runs not yet started cost one EloPlus; started runs use retryPrice.
        return if (runIndex < dailyPuzzleRunIndex) {
            // Retroactive puzzles
            this.lateRetryPrice.price()
        } else if (runIndex > dailyPuzzleRunIndex && matchStartCount == 0) {
            // Upcoming puzzle not started yet
            AssetPrice(Asset.EloPlus, 1)
        } else if (matchStartCount >= 1) {
            // Already started puzzles
            this.retryPrice.price()
        } else {
            // Null means no charge: the current day's run with no starts yet.
            return null
        }
    }

    fun DailyPuzzle.hasPlayedToday(now: ZonedDateTime, progress: PuzzleProgress?): Boolean {
        // Once localEndDate is reached, the puzzle always counts as played.
        return if (now >= this.localEndDate) {
            true
        } else {
            // A null runIndex(now) counts as zero starts.
            val matchStartCount = progress?.startsPerRun?.let {
                runIndex(now)?.let { runIndex -> it.getOrNull(runIndex) }
            } ?: 0
            return matchStartCount > 0
        }
    }


    fun DailyPuzzle.canPlayTomorrow(user: User): Boolean {
        return user.premium && this.runType == PuzzleRunType.DailyPlus
    }
