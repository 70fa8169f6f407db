/*
 * A closed set of ticket-related navigation arguments: two objects that carry no data, two data
 * classes whose single field defaults to null, and two that need ids.
 */
package com.obledex.app.core.components.navigator

sealed class EloPlusTicketsArgs {

    object ReceptionInfo : EloPlusTicketsArgs()

    object TicketInfo : EloPlusTicketsArgs()

    data class Initial(val tournamentEntrancePrice: Int? = null): EloPlusTicketsArgs()

    data class OutOfTickets(val matchId: String? = null): EloPlusTicketsArgs()

    data class TicketEarned(val userId: String, val gameId: String) : EloPlusTicketsArgs()

    data class RewardEarned(val userId: String, val gameId: String, val rewardId: String): EloPlusTicketsArgs()
}
