package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State

// Applies the transform only when the state is loaded; other states yield null.
internal fun updateLoadedState(
    transform: suspend (State.Loaded) -> State
): suspend (State) -> State? = { state ->
    (state as? State.Loaded)?.let { transform(it) }
}

// Applies the update only when the state is loaded; any other state yields null.
internal inline fun updateLoadedState(
    state: Any?,
    update: (State.Loaded) -> State?,
): State? {
    // A null state also returns here, so update never runs.
    val loadedState = state as? State.Loaded ?: return null
    return update(loadedState)
}
