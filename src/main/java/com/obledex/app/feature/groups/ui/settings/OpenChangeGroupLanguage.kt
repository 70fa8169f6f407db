/*
 * Opens the change-language screen for the current group and suspends until that screen emits any
 * result other than the initial one; the result value itself is not used.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName

import kotlinx.coroutines.flow.firstOrNull

internal suspend fun openChangeGroupLanguage(
    viewModel: GroupSettingsViewModel,
) {
    // A fresh result holder, handed to the navigator and then observed below.
    val navigationResult = navigationResult()

    viewModel.navigator.navigate(
        screenName = ScreenName.ChangeGroupLanguage,
        args = viewModel.groupKey,
        result = navigationResult,
    )

    // Waits until the opened screen reports a result.
    navigationResult.firstOrNull { result -> result !is NavigationResult.Initial }
}
