/*
 * Sealed grouping key in which ByMonth identifies a bucket by year and month.
 */
package com.obledex.app.feature.tournament.domain.models

sealed class TournamentAchievementGroupKey {
    data class ByMonth(
        val year: Int,
        val month: Int,
    ) : TournamentAchievementGroupKey()
}
