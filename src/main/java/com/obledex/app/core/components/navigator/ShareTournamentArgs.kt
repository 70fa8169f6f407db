/*
 * Wraps a single tournament id as an immutable navigation argument.
 */
package com.obledex.app.core.components.navigator

data class ShareTournamentArgs(
    val tournamentId: String,
)
