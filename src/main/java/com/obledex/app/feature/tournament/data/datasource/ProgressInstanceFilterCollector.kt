/*
 * Narrows an untyped stream to progress updates, silently dropping every value of another type,
 * null included.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.FlowCollector

internal class ProgressInstanceFilterCollector(
    private val collector: FlowCollector<RemoteTournamentApi.TournamentProgressUpdatedData>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The smart cast lets value go to the typed downstream collector.
        if (value is RemoteTournamentApi.TournamentProgressUpdatedData) {
            collector.emit(value)
        }
    }
}
