/*
 * Log callback that ignores its formatter and always returns the text Dispose.
 */
package com.obledex.app.game.manualcard.ui

import com.obledex.app.core.logging.LogFormatter

object ManualCardDisposeFormatter: (LogFormatter) -> String {
	override fun invoke(formatter: LogFormatter): String {
		return "Dispose"
	}
}
