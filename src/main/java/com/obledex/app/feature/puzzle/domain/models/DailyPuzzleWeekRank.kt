/*
 * A ranking entry for one week: its rank, the user, a float point total, a validity flag and an
 * optional week count.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.core.business.user.User

data class DailyPuzzleWeekRank(
    val rank: Int,
    val user: User,
    val points: Float,
    val isValid: Boolean,
    val weekCount: Int? = null
)
