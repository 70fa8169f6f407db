/*
 * Holds one user's leaderboard standing; rank defaults to 0, and lastUpdate, lastDelta and annex
 * default to null.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class LeaderboardEntry(
    val userId: String,
    val rank: Int = 0,
    val points: Int,
    val lastUpdate: Date? = null,
    val lastDelta: Int? = null,
    val annex: String? = null,
)
