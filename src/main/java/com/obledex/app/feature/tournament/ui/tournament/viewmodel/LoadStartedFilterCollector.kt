/*
 * Forwards a started state only when its actorJoined flag is true.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class LoadStartedFilterCollector(
    private val collector: FlowCollector<TournamentState.Started>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Upstream must emit only Started values, or this cast throws.
        val started = value as TournamentState.Started
        if (started.actorJoined) collector.emit(started)
    }
}
