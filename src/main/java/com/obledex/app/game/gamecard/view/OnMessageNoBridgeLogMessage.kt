/*
 * Builds a constant log message for a web view message that arrives with no bridge attached; the
 * formatter is ignored.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.logging.LogFormatter

internal object OnMessageNoBridgeLogMessage : (
    @JvmSuppressWildcards
    LogFormatter
) -> String {
    override fun invoke(param1: LogFormatter): String =
        "onMessageFromWebView: no SdkBridge attached!"
}
