/*
 * Builds, when invoked, the log text for attaching a screen that is already attached; the
 * formatter is ignored.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class OnScreenAttachedAlreadyAttachedMessage(
    private val screen: Screen
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String = "onScreenAttached: is already attached: ${screen.name}"
}
