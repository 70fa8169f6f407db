/*
 * Notification payload reporting a tournament rank, whether the top ten was entered, and the game
 * package.
 */
package com.obledex.app.feature.inappnotifications.domain.models

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.tournament.domain.models.Tournament

data class TournamentRankLost(
    val tournament: Tournament,
    val rank: Int,
    val enteredTopTen: Boolean,
    val gamePackage: GamePackage,
    override val timestamp: Long
) : InAppNotification {

    /**
     * Read from the tournament on each access, so it cannot drift from it.
     */
    val tournamentId: String get() = tournament.tournamentId

    /**
     * Shows the game package by its id only.
     */
    override fun toString(): String =
        "TournamentRankLost(tournamentId='$tournamentId', rank=$rank, enteredTopTen=$enteredTopTen, gamePackage=${gamePackage.id})"
}
