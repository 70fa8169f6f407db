/*
 * Wraps an untyped flow so that each collection subscribes to it anew through
 * AccountingFilterCollector, which yields only the Accounting states.
 */
package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.game.playerconnection.PlayerConnectionsState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountingFilterFlow(
    private val upstream: Flow<Any?>,
) : Flow<PlayerConnectionsState.Accounting> {
    override suspend fun collect(collector: FlowCollector<PlayerConnectionsState.Accounting>) {
        upstream.collect(AccountingFilterCollector(collector))
    }
}
