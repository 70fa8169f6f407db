/*
 * Starts tracking for created and updated match events in the given scope and ignores every other
 * match event.
 */
package com.obledex.app.feature.tracking.domain

import com.obledex.app.core.business.game.MatchEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class MatchEventCollector(
    private val scope: CoroutineScope,
    private val tracking: FirebaseAnalyticsTracking,
) : FlowCollector<MatchEvent> {
    override suspend fun emit(value: MatchEvent) {
        // Each handler runs in its own coroutine, so emit returns without waiting, and handler
        // calls may overlap or finish out of order.
        when (value) {
            is MatchEvent.MatchCreated -> scope.launch { tracking.onMatchCreated(value.match) }
            is MatchEvent.MatchUpdated -> scope.launch { tracking.onMatchUpdated(value.match, value.oldMatch) }
            else -> {}
        }
    }
}
