/*
 * Builds a constant log message for destruction and ignores the formatter argument.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.logging.LogFormatter

internal object OnDestroyedLogMessage : (
    @JvmSuppressWildcards
    LogFormatter
) -> String {
    override fun invoke(param1: LogFormatter): String = "onDestroyed"
}
