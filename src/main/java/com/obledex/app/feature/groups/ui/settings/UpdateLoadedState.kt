package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State

// Applies the transform only when the state is loaded; other states yield null.
internal fun updateLoadedState(
    transform: suspend State.Loaded.() -> State
): suspend (Any?) -> Any? = { state ->
    (state as? State.Loaded)?.let { transform(it) }
}
