package com.obledex.app.feature.opengames.ui.opengames

// Runs the callback only when the state is loaded; otherwise yields null.
private suspend inline fun OpenGamesState.updateLoadedState(
    callback: suspend OpenGamesState.Loaded.() -> OpenGamesState?
): OpenGamesState? =
    (this as? OpenGamesState.Loaded)?.let { callback(it) }
