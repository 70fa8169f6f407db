/*
 * Holds one user's ranking row, where rank and last update may be null; the row id is built from
 * the user's userId.
 */
package com.obledex.app.screens.rankings.model

import com.obledex.app.core.business.user.User
import java.util.Date

data class RankingItem (
    val user: User,
    val rank: Int?,
    val points: Int,
    val lastUpdate: Date?
) {
    val id get() = "player[${user.userId}]"
}
