/*
 * Exposes an Any? flow, such as the payloads from EventDataMapFlow, as a typed flow of progress
 * updates by collecting upstream through ProgressInstanceFilterCollector.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProgressInstanceFilterFlow(
    private val upstream: Flow<Any?>,
) : Flow<RemoteTournamentApi.TournamentProgressUpdatedData> {
    override suspend fun collect(collector: FlowCollector<RemoteTournamentApi.TournamentProgressUpdatedData>) {
        upstream.collect(ProgressInstanceFilterCollector(collector))
    }
}
