/*
 * Wraps one tournament identifier; two instances are equal when the identifiers match.
 */
package com.obledex.app.core.components.navigator

data class TournamentRankingsArgs(
    val tournamentId: String,
)
