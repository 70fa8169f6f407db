package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State

/**
 * Moves to the error state when the group
 * could not be found.
 */
internal class MissingGroupStateLambda : suspend (State) -> State {
    /**
     * The previous state is discarded, so a missing group always yields State.Error.
     */
    override suspend fun invoke(p1: State): State {
        return State.Error
    }
}
