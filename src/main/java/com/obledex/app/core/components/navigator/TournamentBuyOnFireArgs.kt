/*
 * Holds a single tournament identifier; copies and equality come from the data class.
 */
package com.obledex.app.core.components.navigator

data class TournamentBuyOnFireArgs(
    val tournamentId: String,
)
