/*
 * Supplies a constant log message for a drag start, ignoring the formatter.
 */
package com.obledex.app.game.manualcard.view

import com.obledex.app.core.logging.LogFormatter

private val ScrollingWebViewDragStartedMessage: (LogFormatter) -> String = { "onDragStarted" }
