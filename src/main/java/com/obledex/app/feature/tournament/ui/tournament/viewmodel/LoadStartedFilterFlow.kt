package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Emits only started states in which the actor has joined. */
class LoadStartedFilterFlow(
    private val upstream: Flow<Any?>,
) : Flow<TournamentState.Started> {
    /**
     * Upstream must emit only Started values; anything else makes the collector throw.
     */
    override suspend fun collect(collector: FlowCollector<TournamentState.Started>) {
        upstream.collect(LoadStartedFilterCollector(collector))
    }
}
