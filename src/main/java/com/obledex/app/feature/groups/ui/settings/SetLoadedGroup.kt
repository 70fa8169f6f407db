/*
 * Returns a copy of the loaded state with only its group replaced.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group

internal fun GroupSettingsViewModel.State.Loaded.setGroup(group: Group) =
    copy(group = group)
