/*
 * Handler for the "mute forever" choice: it sets the shared muting state to GroupMuting.Forever,
 * then sends that same value as Event.UpdateMuting.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.runtime.MutableState
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.Event

internal class MuteForeverAction(
    private val muting: MutableState<GroupMuting>,
    private val onEvent: (Event) -> Unit
) : () -> Unit {
    override fun invoke() {
        this.muting.value = GroupMuting.Forever
        onEvent(Event.UpdateMuting(GroupMuting.Forever))
    }
}
