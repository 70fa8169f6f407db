/*
 * Same as updateJoinQueueOf: callback runs only for Started states, otherwise the result is null.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal fun updateStartedStateOf(callback: suspend (TournamentState.Started) -> Any?): suspend (Any?) -> Any? =
    updateStateOf(callback)
