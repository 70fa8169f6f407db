/*
 * Narrows an untyped upstream to its Started values, keeping the Any? element type.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only values that are [TournamentState.Started]. */
class LoadStartedInstanceFlow(
    private val upstream: Flow<Any?>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collect wraps that collector anew, so upstream runs once per subscriber.
        upstream.collect(LoadStartedInstanceCollector(collector))
    }
}
