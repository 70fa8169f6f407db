/*
 * Collector that unwraps each progress update to its RemoteTournamentProgress before passing it
 * on, giving one emission out for each emission in.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import kotlinx.coroutines.flow.FlowCollector

internal class ProgressMapCollector(
    private val collector: FlowCollector<RemoteTournamentProgress>,
) : FlowCollector<RemoteTournamentApi.TournamentProgressUpdatedData> {
    override suspend fun emit(value: RemoteTournamentApi.TournamentProgressUpdatedData) {
        // emit suspends until downstream has handled the value, so a slow consumer holds back the
        // upstream producer.
        collector.emit(value.progress)
    }
}
