/*
 * Enum of grouping modes, with ByMonth as its single constant.
 */
package com.obledex.app.feature.tournament.domain.models

enum class TournamentAchievementGrouping {
    ByMonth,
}
