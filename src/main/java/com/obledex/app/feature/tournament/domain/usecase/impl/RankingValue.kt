/*
 * Pairs a user id with its leaderboard entry, which may be null.
 */
package com.obledex.app.feature.tournament.domain.usecase.impl

import com.obledex.app.core.business.ranking.LeaderboardEntry

internal data class RankingValue(
    val userId: String,
    val entry: LeaderboardEntry?,
)
