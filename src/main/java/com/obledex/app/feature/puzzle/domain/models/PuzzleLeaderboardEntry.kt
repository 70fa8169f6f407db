/*
 * Holds one leaderboard row: a user, its rank, and optional score details.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.core.business.user.User

data class PuzzleLeaderboardEntry(
	val user: User,
	val rank: Int,
	val points: Int?,
	val timestamp: Long?,
	val lastDelta: Int?
)
