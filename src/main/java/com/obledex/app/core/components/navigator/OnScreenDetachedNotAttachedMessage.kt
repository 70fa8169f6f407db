/*
 * Builds, when invoked, the log text for detaching a screen that was never attached; the formatter
 * is ignored.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class OnScreenDetachedNotAttachedMessage(
    private val screen: Screen
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String = "onScreenDetached: screen was not attached: ${screen.name}"
}
