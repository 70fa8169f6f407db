/*
 * Collector that passes tournament progress updates downstream only when they belong to the
 * tournament it was built with.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.FlowCollector

internal class ProgressFilterCollector(
    private val collector: FlowCollector<RemoteTournamentApi.TournamentProgressUpdatedData>,
    private val tournamentId: String?,
) : FlowCollector<RemoteTournamentApi.TournamentProgressUpdatedData> {
    override suspend fun emit(value: RemoteTournamentApi.TournamentProgressUpdatedData) {
        // A null tournamentId turns filtering off, so every update passes; with "t1", only updates
        // whose progress.tournamentId equals "t1" pass, and the rest are dropped.
        if (tournamentId == null || value.progress.tournamentId == tournamentId) {
            collector.emit(value)
        }
    }
}
