/*
 * Flow of progress updates filtered by tournament; nothing is filtered until collect runs, and
 * then each upstream value goes through a ProgressFilterCollector.
 */
package com.obledex.app.feature.tournament.data.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProgressFilterFlow(
    private val upstream: Flow<RemoteTournamentApi.TournamentProgressUpdatedData>,
    private val tournamentId: String?,
) : Flow<RemoteTournamentApi.TournamentProgressUpdatedData> {
    override suspend fun collect(collector: FlowCollector<RemoteTournamentApi.TournamentProgressUpdatedData>) {
        // Each collection builds its own wrapper, so separate collectors share no state here.
        upstream.collect(ProgressFilterCollector(collector, tournamentId))
    }
}
