/*
 * Carries a tournament identifier plus optional rank and points, each null unless passed.
 */
package com.obledex.app.core.components.navigator

data class TournamentFinishedArgs(
    val tournamentId: String,
    val rank: Int? = null,
    val points: Int? = null,
)
