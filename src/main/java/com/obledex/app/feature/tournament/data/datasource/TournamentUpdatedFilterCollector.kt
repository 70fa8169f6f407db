/*
 * Collector that forwards tournament update events only for the tournament it was built with,
 * checking tournament.tournamentId in the same way the progress filter checks
 * progress.tournamentId.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.FlowCollector

internal class TournamentUpdatedFilterCollector(
    private val collector: FlowCollector<RemoteTournamentApi.TournamentUpdatedData>,
    private val tournamentId: String?,
) : FlowCollector<RemoteTournamentApi.TournamentUpdatedData> {
    override suspend fun emit(value: RemoteTournamentApi.TournamentUpdatedData) {
        // With a null tournamentId every update passes; otherwise updates whose ids do not match
        // are dropped without error.
        if (tournamentId == null || value.tournament.tournamentId == tournamentId) {
            collector.emit(value)
        }
    }
}
