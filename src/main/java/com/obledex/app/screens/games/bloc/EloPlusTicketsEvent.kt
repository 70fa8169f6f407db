/*
 * Lists the three user actions the tickets screen can send, each a singleton that carries no data.
 */
package com.obledex.app.screens.games.bloc

sealed class EloPlusTicketsEvent {
    object CollectTickets : EloPlusTicketsEvent()
    object GotoSubscription : EloPlusTicketsEvent()
    object Close : EloPlusTicketsEvent()
}
