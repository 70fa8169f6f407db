package com.obledex.app.screens.games.bloc

// Runs the callback only while the state holds lane data; otherwise yields null.
internal fun updateLanesState(
    callback: suspend (GamesState.LanesData) -> GamesState,
): suspend (GamesState?) -> (GamesState?) = { state ->
    (state as? GamesState.LanesData)?.let { callback(it) }
}
