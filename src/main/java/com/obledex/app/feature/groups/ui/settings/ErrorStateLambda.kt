/*
 * Ignores the state it receives and always returns State.Error, so applying it replaces any
 * current state.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State

/**
 * Transforms model errors into error
 * state.
 */
internal class ErrorStateLambda : suspend (State) -> State {
    override suspend fun invoke(p1: State): State {
        return State.Error
    }
}
