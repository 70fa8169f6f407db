/*
 * Applies a flag change to the view model's group through the group manager, then dispatches an
 * event that stores the returned group in the loaded state.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.GroupFlagOperator

internal suspend fun applyGroupFlags(
    viewModel: GroupSettingsViewModel,
    operator: GroupFlagOperator,
) {
    runCatching {
        val group = viewModel.groupManager.updateGroupFlags(
            groupKey = viewModel.groupKey,
            flags = 1,
            operator = operator,
        )

        // A missing mapping throws inside runCatching, so no event is added.
        val updateEvent = viewModel.mapUpdateStateEvent { state ->
            updateLoadedState(state) { loadedState ->
                loadedState.setGroup(group)
            }
        } ?: throw IllegalArgumentException("no update state event defined")

        viewModel.add(updateEvent)
    }
}
