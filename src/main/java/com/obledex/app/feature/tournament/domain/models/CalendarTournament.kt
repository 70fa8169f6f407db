/*
 * Wraps a tournament with the actor's join state, its game package, a nullable actor rank and an
 * optional winner; the participant count always reads through to the wrapped tournament.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

data class CalendarTournament(
    override val tournament: Tournament,
    override val actorJoined: Boolean,
    val gamePackage: GamePackage,
    val actorRank: Int?,
    val winner: User? = null,
) : AbstractTournament() {

    override val participantCount: Int get() = tournament.participantCount
}
