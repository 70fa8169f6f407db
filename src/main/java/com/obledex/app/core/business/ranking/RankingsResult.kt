/*
 * Holds one ranking result: an optional id plus its leaderboard entries.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RankingsResult(val id : String?, val rankings: List<LeaderboardEntry>)
