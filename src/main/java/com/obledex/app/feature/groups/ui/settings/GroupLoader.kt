/*
 * Fetches the group for the view model's key and emits it into a flow, or sets the error state
 * when none is found.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State
import kotlinx.coroutines.flow.FlowCollector

internal class GroupLoader(private val model: GroupSettingsViewModel) : suspend FlowCollector<Group>.() -> Unit {
    override suspend fun invoke(p1: FlowCollector<Group>) {
        val group = model.groupManager.getGroup(model.groupKey.id, model.groupKey.type)

        // A missing group emits nothing, so collectors get no value.
        if(group == null)
            model.updateState { State.Error }
        else p1.emit(group)
    }
}
