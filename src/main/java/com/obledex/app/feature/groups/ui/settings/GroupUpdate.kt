/*
 * Builds a state update that swaps in the given group and keeps the other loaded fields.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group

internal fun groupUpdate(
    group: Group,
): suspend (GroupSettingsViewModel.State.Loaded) -> GroupSettingsViewModel.State {
    return { state ->
        state.copy(group = group)
    }
}
