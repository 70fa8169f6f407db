/*
 * Tracks one user's progress through a puzzle's runs by run index, plus completion, reward and
 * acknowledgement state.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PuzzleProgress(
	val puzzleId: String,

	val startsPerRun: List<Int> = listOf(),
	val pointsPerRun: List<Int?> = listOf(),

	val finished: Boolean = false,

	/** Reward granted at completion. */
	val reward: Map<Asset, Long>? = null,

	/** Whether the user has acknowledged the reward. */
	val acknowledged: Boolean = false,

	val matchId: String? = null
) {
	/**
	 * For example, startsPerRun [2,0,1] with runCount 4 gives 2/4 = 0.5.
	 */
	fun daysPlayed(puzzle: Puzzle): Float = startsPerRun.count { it > 0 }.toFloat() / puzzle.runCount
	/**
	 * A run's points count only if that run was started; an unstarted or out-of-range index yields
	 * null.
	 */
	fun points(runIndex: Int): Int? = startsPerRun.getOrNull(runIndex).takeIf { (it ?: 0) > 0 }?.let { pointsPerRun.getOrNull(runIndex) }
}

fun PuzzleProgress?.hasNotPlayedYet(): Boolean {
    return this?.startsPerRun?.isEmpty() ?: true
}
