/*
 * Maps a flow of progress updates to their progress entities through ProgressMapCollector; since
 * the types match, it can follow ProgressFilterFlow to yield filtered RemoteTournamentProgress
 * values.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProgressMapFlow(
    private val upstream: Flow<RemoteTournamentApi.TournamentProgressUpdatedData>,
) : Flow<RemoteTournamentProgress> {
    override suspend fun collect(collector: FlowCollector<RemoteTournamentProgress>) {
        upstream.collect(ProgressMapCollector(collector))
    }
}
