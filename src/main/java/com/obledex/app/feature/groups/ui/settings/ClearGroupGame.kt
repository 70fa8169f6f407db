package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.components.dialog.showError

internal suspend fun GroupSettingsViewModel.clearGroupGame(currentState: GroupSettingsViewModel.State.Loaded) {
    try {
        // A null game id clears the group's game.
        val group = updateGroupGame.invoke(currentState.group, null)
        // Only a loaded state takes the cleared group; its game package is dropped as well
        add(mapUpdateStateEvent { state ->
            (state as? GroupSettingsViewModel.State.Loaded)?.let { loaded ->
                loaded.copy(group = group, roomGame = null)
            }
        } ?: throw IllegalArgumentException("no update state event defined"))

    } catch (th: Throwable) {
        // Failures, including a missing update event, surface here; the state stays unchanged.
        dialogManager.showError(th)
    }
}
