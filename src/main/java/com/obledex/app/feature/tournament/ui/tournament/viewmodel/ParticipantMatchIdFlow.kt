/*
 * Turns a stream of tournament states into match ids; every collect re-collects the source through
 * a new ParticipantMatchIdCollector.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ParticipantMatchIdFlow(
    private val source: Flow<TournamentState>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(ParticipantMatchIdCollector(collector))
    }
}
