package com.obledex.app.screens.games.bloc

// Runs the callback only while the current state is LanesData, otherwise yields null.
fun GamesBlocActorChangedUpdater(
    callback: suspend (GamesState.LanesData) -> Any?,
): suspend (Any?) -> Any? = { state ->
    (state as? GamesState.LanesData)?.let { data -> callback(data) }
}
