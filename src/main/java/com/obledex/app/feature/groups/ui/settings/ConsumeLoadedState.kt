/*
 * Returns a copy of the loaded state with its event replaced by the consumed() value.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.statereducer.consumed
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State

internal suspend fun State.Loaded.consumeLoadedState(): State {
    return copy(event = consumed())
}
