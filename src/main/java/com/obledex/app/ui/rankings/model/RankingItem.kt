/*
 * Pairs a user with their points, a nullable rank and a nullable last-update time.
 */
package com.obledex.app.ui.rankings.model

import com.obledex.app.core.business.user.User
import java.util.Date

data class RankingItem(
    val user: User,
    val rank: Int?,
    val points: Int,
    val lastUpdate: Date?,
) {
    val id = "player[${user.userId}]"
}
