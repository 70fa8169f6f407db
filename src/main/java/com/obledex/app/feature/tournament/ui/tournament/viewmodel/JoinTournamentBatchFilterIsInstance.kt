/*
 * Narrows any flow to only the TournamentState.Started values it emits, in order, silently
 * dropping every other value.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun startedStates(feed: Flow<*>): Flow<TournamentState.Started> = flow {
    feed.collect { value -> emitIfStarted(value) }
}
