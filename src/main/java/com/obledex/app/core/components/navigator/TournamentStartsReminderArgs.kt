/*
 * Holds a single tournament identifier as an immutable data class value.
 */
package com.obledex.app.core.components.navigator

data class TournamentStartsReminderArgs(
    val tournamentId: String,
)
