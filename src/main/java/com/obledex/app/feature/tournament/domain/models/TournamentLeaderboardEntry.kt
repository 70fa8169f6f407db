/*
 * Pairs a User with a rank and nullable points, timestamp and lastDelta; onFire defaults to false.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.core.business.user.User

data class TournamentLeaderboardEntry(
    val user: User,
    val rank: Int,
    val points: Int?,
    val onFire: Boolean = false,
    val timestamp: Long?,
    val lastDelta: Int?,
) {
    /**
     * Computed on each read from user, so it always matches the wrapped User's id.
     */
    val userId: String
        get() = user.userId
}
