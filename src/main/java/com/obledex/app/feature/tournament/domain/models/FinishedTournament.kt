/*
 * Holds a tournament and its game package with an optional achievement and an optional actor rank.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.core.business.gamepackage.GamePackage

data class FinishedTournament(
    val tournament: Tournament,
    val gamePackage: GamePackage,
    val achievement: TournamentAchievement?,
    val actorRank: Int?
)
