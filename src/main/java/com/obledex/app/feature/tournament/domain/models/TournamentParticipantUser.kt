package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.user.User

import java.util.Date

/**
 * The joinDate default is taken when the object is created, not when the user joined.
 */
data class TournamentParticipantUser(
    val userId: String,
    val user: User? = null,
    val matchId: String? = null,
    val isFriend: Boolean = false,
    val ranking: LeaderboardEntry? = null,
    val topTenPercent: Boolean = false,
    val joinDate: Date = Date(),
    val onFire: Boolean = false
) {
    // From batch index 3 on, a participant without a ranking counts as new.
    fun isNew(batchIndex: Int) =
        batchIndex >= 3 && ranking == null
}
