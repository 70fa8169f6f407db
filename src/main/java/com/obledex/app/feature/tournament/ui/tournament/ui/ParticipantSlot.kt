/*
 * Models the states a participant slot can take: two empty states, a closing state with an
 * interval, and two states that hold a participant.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser

sealed class ParticipantSlot {
    object Closed : ParticipantSlot()
    object Open : ParticipantSlot()
    data class Closing(val closingInterval: Int) : ParticipantSlot()
    data class Occupied(val participant: TournamentParticipantUser) : ParticipantSlot()
    data class Matched(val participant: TournamentParticipantUser) : ParticipantSlot()

    /**
     * Prints only the subclass name and hides data fields.
     */
    override fun toString(): String = this::class.java.simpleName
}
