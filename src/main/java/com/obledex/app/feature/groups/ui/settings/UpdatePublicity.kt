/*
 * Sets the group's publicity from an UpdatePublicity event and stores the returned group in the
 * loaded state; any failure along the way is shown in an error dialog.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.components.dialog.showError

internal suspend fun updatePublicity(
    viewModel: GroupSettingsViewModel,
    event: Any,
) {
    runCatching {
        // Any other event type fails the cast and also ends in the error dialog.
        val group = viewModel.updateGroupPublicity(
            groupKey = viewModel.groupKey,
            openGroup = (event as GroupSettingsViewModel.Event.UpdatePublicity).public,
        )

        val updateEvent = viewModel.mapUpdateStateEvent { state ->
            updateLoadedState(state) { loadedState ->
                loadedState.setGroup(group)
            }
        } ?: throw IllegalArgumentException("no update state event defined")

        viewModel.add(updateEvent)
    }.onFailure { viewModel.dialogManager.showError(error = it) }
}
