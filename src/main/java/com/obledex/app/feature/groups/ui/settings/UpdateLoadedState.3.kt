package com.obledex.app.feature.groups.ui.settings

// Applies the update only when the state is loaded; any other state yields null.
internal inline fun updateLoadedState(
    state: Any?,
    update: (GroupSettingsViewModel.State.Loaded) -> Any?,
): Any? {
    // A null state also returns here, so update never runs.
    val loadedState = state as? GroupSettingsViewModel.State.Loaded ?: return null
    return update(loadedState)
}
