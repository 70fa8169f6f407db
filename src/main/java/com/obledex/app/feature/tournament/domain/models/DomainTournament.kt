/*
 * Smallest tournament wrapper, holding only the tournament and whether the actor joined; the
 * participant count comes from the tournament.
 */
package com.obledex.app.feature.tournament.domain.models

data class DomainTournament(
    override val tournament: Tournament,
    override val actorJoined: Boolean,
) : AbstractTournament() {

    override val participantCount: Int get() = tournament.participantCount
}
