/*
 * Wraps a Tournament with its game package and an optional progress, actor achievement and winner.
 * participantCount is copied once from the tournament when the object is built.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

data class RegularTournament(
    override val tournament: Tournament,
    val gamePackage: GamePackage,
    val progress: TournamentProgress? = null,
    val actorAchievement: TournamentAchievement? = null,
    val winner: User? = null
) : AbstractTournament() {

    override val participantCount: Int = tournament.participantCount
}
