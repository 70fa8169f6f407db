package com.obledex.app.core.components.navigator

/**
 * selector and grouping are a TournamentAchievementSelector and a TournamentAchievementGrouping; the screen falls back
 * to its defaults for null.
 */
data class TournamentTrophiesArgs(
    val userId: String,
    val selector: Any? = null,
    val grouping: Any? = null,
)
