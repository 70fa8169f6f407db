/*
 * Handler that sets the shared muting state to GroupMuting.UntilEndOfDay first, then sends that
 * same value to the view model as Event.UpdateMuting.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.runtime.MutableState
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.Event

internal class MuteUntilEndOfDayAction(
    private val muting: MutableState<GroupMuting>,
    private val onEvent: (Event) -> Unit
) : () -> Unit {
    override fun invoke() {
        this.muting.value = GroupMuting.UntilEndOfDay
        onEvent(Event.UpdateMuting(GroupMuting.UntilEndOfDay))
    }
}
