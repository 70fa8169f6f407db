/*
 * Models each screen the tickets flow can show as one sealed type, so a when over it must handle
 * every case. Loading and the two info states carry nothing, while the earned states carry the
 * user, the game and a collected flag.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.RewardId
import com.obledex.app.core.business.user.User

sealed class EloPlusTicketsState {
    object Loading : EloPlusTicketsState()
    /**
     * Both fields have defaults, so Initial() means the entrance price is unknown and nothing has
     * been redeemed yet.
     */
    data class Initial(
        val tournamentEntrancePrice: Int? = null,
        val ticketsRedeemed: Boolean = false
    ) : EloPlusTicketsState()

    /**
     * matchId is nullable, so this state can exist without a match.
     */
    data class OutOfTickets(val matchId: String?) : EloPlusTicketsState()
    object RecptionInfo : EloPlusTicketsState()
    object TicketInfo : EloPlusTicketsState()
    data class TicketEarned(
        val user: User,
        val gameId: String,
        val ticketCollected: Boolean = false
    ) : EloPlusTicketsState()

    /**
     * Unlike TicketEarned, this state also records which reward was earned, how many and which
     * asset.
     */
    data class RewardEarned(
        val user: User,
        val gameId: String,
        val rewardId: RewardId,
        val count: Int,
        val asset: Asset,
        val rewardCollected: Boolean = false
    ) : EloPlusTicketsState()
}
