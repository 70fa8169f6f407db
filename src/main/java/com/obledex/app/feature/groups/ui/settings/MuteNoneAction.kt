/*
 * Handler that sets the shared muting state to GroupMuting.None, then reports that value through
 * Event.UpdateMuting, so the UI updates before the event.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.runtime.MutableState
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.Event

internal class MuteNoneAction(
    private val muting: MutableState<GroupMuting>,
    private val onEvent: (Event) -> Unit
) : () -> Unit {
    override fun invoke() {
        this.muting.value = GroupMuting.None
        onEvent(Event.UpdateMuting(GroupMuting.None))
    }
}
