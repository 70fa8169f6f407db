/*
 * Forwards Accounting states to a typed downstream collector and silently drops every other value.
 */
package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.game.playerconnection.PlayerConnectionsState

import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the [PlayerConnectionsState.Accounting] states. */
class AccountingFilterCollector(
    private val downstream: FlowCollector<PlayerConnectionsState.Accounting>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Null and non-Accounting values fail the safe cast and return without emitting anything.
        val accounting = value as? PlayerConnectionsState.Accounting ?: return
        downstream.emit(accounting)
    }
}
