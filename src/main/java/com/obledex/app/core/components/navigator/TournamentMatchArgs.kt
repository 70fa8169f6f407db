/*
 * Bundles a match key with tournament and game identifiers; equality compares all three.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.game.model.MatchKey

data class TournamentMatchArgs(
    val matchKey: MatchKey,
    val tournamentId: String,
    val gameId: String,
)
