/*
 * Formats a WebView console message as one log line with its line, source, level and text.
 */
@file:JvmName("GameCardWebViewKt")

package com.obledex.app.game.gamecard.view

import android.webkit.ConsoleMessage

private fun ConsoleMessage.asLog() =
    "Html In-app log. Line: ${this.lineNumber()}. SourceId: ${this.sourceId()}. " +
            "Log Level: ${this.messageLevel()}. Message: ${this.message()}"
