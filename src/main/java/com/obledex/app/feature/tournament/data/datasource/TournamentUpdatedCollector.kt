/*
 * Filters upstream values by type, forwarding only TournamentUpdatedData instances.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.FlowCollector

class TournamentUpdatedCollector<T>(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Other values, including null, are dropped silently and do not raise an error.
        if (value is RemoteTournamentApi.TournamentUpdatedData) {
            downstream.emit(value)
        }
    }
}
