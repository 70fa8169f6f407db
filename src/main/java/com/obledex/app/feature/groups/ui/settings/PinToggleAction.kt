/*
 * Toggles pinning by sending Event.UpdatePin with the inverse of the group's current pinned flag;
 * no local state is changed here.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.Event
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State.Loaded

internal class PinToggleAction(
    private val onEvent: (Event) -> Unit,
    private val state: Loaded
) : () -> Unit {
    override fun invoke() {
        onEvent(Event.UpdatePin(!state.group.isPinned))
    }
}
