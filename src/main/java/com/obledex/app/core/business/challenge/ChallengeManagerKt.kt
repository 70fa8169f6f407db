/*
 * Adds small helpers on top of ChallengeManager and GameOfTheWeek. They cover reading a single
 * actor progress, counting the days left by rounding up, and reading the current game of the week
 * synchronously.
 */
@file:JvmName("ChallengeManagerKt")

package com.obledex.app.core.business.challenge

import com.obledex.app.core.utils.EloClock
import kotlin.math.ceil
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Returns null when the list is empty; any further entries are ignored.
 */
suspend fun ChallengeManager.listActorProgress(challengeId: String): ChallengeProgress? =
        listActorProgresses(challengeId).firstOrNull()

fun GameOfTheWeek.daysLeft(
        now: Long = EloClock.currentTimeMillis(),
): Int {
    val msLeft = endDate.time - now
    // Rounds up partial days. For example, 36 hours left gives 1.5, which becomes 2, and 12 hours
    // past the end gives -0.5, which becomes 0.
    return ceil(msLeft.toDuration(DurationUnit.MILLISECONDS) / 24.toDuration(DurationUnit.HOURS)).toInt()
}

fun ChallengeManager.gameOfTheWeek(): GameOfTheWeek? = gameOfTheWeek.value
