/*
 * Returns a transform, used after muting, that replaces a loaded state's group and keeps its other
 * fields.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group

internal fun mutingGroupUpdate(
    updatedGroup: Group,
): suspend (GroupSettingsViewModel.State.Loaded) -> GroupSettingsViewModel.State = { it.copy(group = updatedGroup) }
