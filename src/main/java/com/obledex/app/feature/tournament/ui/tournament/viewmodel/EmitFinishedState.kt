/*
 * Returns a collector block emitting the Finished event's state; any non-Finished event throws
 * ClassCastException.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal fun emitFinishedState(event: Any): suspend FlowCollector<TournamentState>.() -> Unit = {
    emit((event as TournamentEvent.Finished).state)
}
