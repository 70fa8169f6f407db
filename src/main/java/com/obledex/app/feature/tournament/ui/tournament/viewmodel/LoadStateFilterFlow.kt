package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Emits a [TournamentState] only when it is not the same instance as the snapshot
 *  taken at subscription time. */
class LoadStateFilterFlow(
    private val upstream: Flow<Any?>,
    private val currentState: TournamentState,
) : Flow<TournamentState> {
    /**
     * The reference state is fixed when this flow is built, so every collection filters against
     * that same instance.
     */
    override suspend fun collect(collector: FlowCollector<TournamentState>) {
        upstream.collect(
            LoadStateFilterCollector(
                collector = collector,
                currentState = currentState,
            )
        )
    }
}
