/*
 * When its effect leaves composition, it logs a debug line under the given marker through the
 * fixed dispose formatter.
 */
package com.obledex.app.game.manualcard.ui

import androidx.compose.runtime.DisposableEffectResult

import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker

class ManualCardDisposeEffect(
	private val logger: Logger,
	private val marker: Marker,
): DisposableEffectResult {
	override fun dispose() {
		logger.debug(marker = marker, callback = ManualCardDisposeFormatter)
	}
}
