package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/** Passes [value] on only when it is a started tournament state. */
internal suspend fun FlowCollector<TournamentState.Started>.emitIfStarted(value: Any?) {
    // The is-check smart-casts value, so emit accepts it as Started.
    if (value is TournamentState.Started) {
        emit(value)
    }
}
