package com.obledex.app.feature.groups.ui.settings

// Runs the action only while the state is loaded; any other state yields null.
internal fun updateLoadedStateMuting(
    action: suspend (GroupSettingsViewModel.State.Loaded) -> GroupSettingsViewModel.State,
): suspend (GroupSettingsViewModel.State) -> GroupSettingsViewModel.State? = { state ->
    (state as? GroupSettingsViewModel.State.Loaded)?.let { loaded -> action(loaded) }
}
