/*
 * Forwards each upstream state that is not the very instance captured as currentState.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class LoadStateFilterCollector(
    private val collector: FlowCollector<TournamentState>,
    private val currentState: TournamentState,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val nextState = value as TournamentState
        // Uses identity (!==), not equals, so an equal but newly built state still passes.
        if (nextState !== currentState) collector.emit(nextState)
    }
}
