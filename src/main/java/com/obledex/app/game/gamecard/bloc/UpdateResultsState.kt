/*
 * Runs the callback only on a results state; any other value, including null, yields null.
 */
package com.obledex.app.game.gamecard.bloc

private suspend fun Any?.updateResultsState(
    callback: suspend (GameCardState.Results) -> GameCardState
): GameCardState? = (this as? GameCardState.Results)?.let { callback(it) }
