/*
 * Logs a debug message under the given marker when a Compose disposable effect is disposed, using
 * DisposeLogLabel for the text.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.runtime.DisposableEffectResult

import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker

class DisposeLogEffect(private val logger: Logger, private val marker: Marker) : DisposableEffectResult {

    override fun dispose() {
        // The lambda's receiver is the LogFormatter that DisposeLogLabel expects.
        logger.debug(marker = marker) { DisposeLogLabel(this) }
    }
}
