/*
 * Returns a transform that clears the picture-changing flag on a loaded state.
 */
package com.obledex.app.feature.groups.ui.settings

internal fun resetLoadedState(): suspend (GroupSettingsViewModel.State.Loaded) -> GroupSettingsViewModel.State = { loaded ->
    loaded.copy(isChangingPicture = false)
}
