/*
 * Forwards every Started value unchanged and drops all other values, including null.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class LoadStartedInstanceCollector(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is TournamentState.Started) collector.emit(value)
    }
}
