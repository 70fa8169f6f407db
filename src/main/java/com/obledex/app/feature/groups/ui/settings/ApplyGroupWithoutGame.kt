/*
 * Clears the group's game: it saves the group with no game id, then queues a state event that
 * stores the returned group and drops the room game. Any failure is shown in an error dialog.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.components.dialog.showError

internal suspend fun applyGroupWithoutGame(
    model: GroupSettingsViewModel,
    currentState: GroupSettingsViewModel.State.Loaded,
) {
    runCatching {
        // The new state uses the group returned here, not currentState.group.
        val group = model.updateGroupGame(
            group = currentState.group,
            gameId = null,
        )
        val update: suspend (GroupSettingsViewModel.State.Loaded) -> GroupSettingsViewModel.State = { state ->
            state.copy(group = group, roomGame = null)
        }
        // The update only applies while the state is still loaded.
        val event = requireNotNull(
            model.mapUpdateStateEvent { state ->
                (state as? GroupSettingsViewModel.State.Loaded)?.let { update(it) }
            },
        ) { "no update state event defined" }
        model.add(event)
    }.onFailure { model.dialogManager.showError(it) }
}
