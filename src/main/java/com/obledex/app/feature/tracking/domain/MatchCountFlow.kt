/*
 * Maps each match list from the upstream flow to its size, one emission per list, so an empty list
 * emits 0.
 */
package com.obledex.app.feature.tracking.domain

import com.obledex.app.core.business.game.model.Match
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MatchCountFlow(private val upstream: Flow<List<Match>>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect { matches -> collector.emit(matches.size) }
    }
}
