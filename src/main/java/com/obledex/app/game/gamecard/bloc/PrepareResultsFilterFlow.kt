/*
 * Turns a nullable Match flow into a non-null one by collecting the upstream through
 * PrepareResultsFilterCollector.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.model.Match

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrepareResultsFilterFlow(private val upstream: Flow<Match?>) : Flow<Match> {
    override suspend fun collect(collector: FlowCollector<Match>) {
        // Each call to collect starts a fresh collection of the upstream flow.
        upstream.collect(PrepareResultsFilterCollector(collector))
    }
}
