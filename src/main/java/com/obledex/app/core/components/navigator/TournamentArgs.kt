/*
 * Wraps one tournament identifier in a data class whose equality compares only it.
 */
package com.obledex.app.core.components.navigator

data class TournamentArgs(
    val tournamentId: String,
)
