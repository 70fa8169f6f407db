/*
 * Cleanup result for a Compose DisposableEffect: when the effect leaves composition, it logs
 * onPause and then sends the OnPause event to the host's lifecycle.
 */
package com.obledex.app.ui.main

import androidx.compose.runtime.DisposableEffectResult

import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.logging.Logger

internal class OverlayHostDisposer(
    private val logger: Logger,
    private val host: NavigationHost
) : DisposableEffectResult {
    override fun dispose() {
        logger.debug(callback = OnPauseFormatter)
        host.lifecycle.handleLifecycleEvent(EloLifecycle.Event.OnPause)
    }
}
