/*
 * Applies the game picked from the game-start result: it saves the group with that game id, loads
 * the matching game package, then queues a state event that stores both. Any failure is shown in
 * an error dialog.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.GameStartResult

internal suspend fun applySelectedGame(
    model: GroupSettingsViewModel,
    currentState: GroupSettingsViewModel.State.Loaded,
    selected: GameStartResult,
) {
    runCatching {
        // Any result other than Selected makes this cast throw, so the group is left unchanged and
        // an error dialog shows.
        val gameId = (selected as GameStartResult.Selected).gameId
        val group = model.updateGroupGame(currentState.group, gameId)
        val gp = model.gamePackageRepository.gamePackage(gameId)
        val update: suspend (GroupSettingsViewModel.State.Loaded) -> GroupSettingsViewModel.State = { state ->
            state.copy(group = group, roomGame = gp)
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
