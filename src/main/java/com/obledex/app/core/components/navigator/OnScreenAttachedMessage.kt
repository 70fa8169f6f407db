/*
 * Builds, when invoked, the log text for a screen being attached; the formatter argument is
 * ignored.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class OnScreenAttachedMessage(
    private val screen: Screen
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String = "onScreenAttached: ${screen.name}"
}
