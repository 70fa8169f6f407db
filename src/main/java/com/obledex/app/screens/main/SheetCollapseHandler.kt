/*
 * Reacts to a sheet value of any kind by clearing the shared current screen and then asking the
 * navigator to go back on the given host.
 */
package com.obledex.app.screens.main

import androidx.compose.material.BottomSheetValue
import androidx.compose.runtime.MutableState
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.logging.Logger
import com.obledex.app.ui.main.CurrentScreen

private class SheetCollapseHandler(
    private val logger: Logger,
    private val currentScreen: MutableState<CurrentScreen?>,
    private val navigator: EloNavigation,
    private val host: NavigationHost,
) : suspend (BottomSheetValue) -> Unit {
    /**
     * The received value is ignored, so every call runs the same two steps.
     */
    override suspend fun invoke(value: BottomSheetValue) {
        logger.debug { "onCollapsed" }
        currentScreen.value = null
        navigator.goBack(host)
    }
}
