/*
 * Builds a constant log message for bridge disposal and ignores the formatter argument.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.logging.LogFormatter

internal object DisposeSdkBridgeLogMessage : (
    @JvmSuppressWildcards
    LogFormatter
) -> String {
    override fun invoke(param1: LogFormatter): String = "disposeSdkBridge"
}
