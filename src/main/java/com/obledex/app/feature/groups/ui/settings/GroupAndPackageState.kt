/*
 * Builds a transform that puts a group and its game package into a loaded settings state.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group

/**
 * A null gamePackage clears roomGame; copy keeps every other field.
 */
private fun groupAndPackageState(
    group: Group,
    gamePackage: GamePackage?
): suspend GroupSettingsViewModel.State.Loaded.() -> GroupSettingsViewModel.State = {
    copy(
        group = group,
        roomGame = gamePackage,
    )
}
