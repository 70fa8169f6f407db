/*
 * Enum of selector values that declares one constant, Regular.
 */
package com.obledex.app.feature.tournament.domain.models

enum class TournamentAchievementSelector {
    Regular,
}
