package com.obledex.app.feature.settings.ui.actorsettings.bloc

// Runs the callback only for a loaded state; any other state yields null.
internal suspend inline fun updateLoadedState(
    state: Any?,
    callback: suspend (ActorSettingsState.Loaded) -> Any?,
): Any? =
    (state as? ActorSettingsState.Loaded)?.let { callback(it) }
