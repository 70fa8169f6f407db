/*
 * Acts as the cleanup result of a Compose DisposableEffect: on disposal it logs the entry's name
 * and tells the navigator controller that this back stack entry's screen is detached.
 */
package com.obledex.app.ui.main

import androidx.compose.runtime.DisposableEffectResult
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationBackStackEntry
import com.obledex.app.core.logging.Logger

internal class OverlayContentDisposable(
    private val logger: Logger,
    private val navigation: EloNavigation,
    private val backStackEntry: NavigationBackStackEntry
) : DisposableEffectResult {
    override fun dispose() {
        logger.debug { "detaching screen ${backStackEntry.name}" }
        navigation.navigatorController.onScreenDetached(backStackEntry)
    }
}
