/*
 * Runs callback only when the input is a Started state; any other input yields null.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal fun updateJoinQueueOf(callback: suspend (TournamentState.Started) -> Any?): suspend (Any?) -> Any? =
    updateStateOf(callback)
