/*
 * Pairs a tournament identifier with a required free-form trigger string.
 */
package com.obledex.app.core.components.navigator

data class TournamentNoOpponentArgs(
    val tournamentId: String,
    val trigger: String,
)
