/*
 * Builds the debug line for a controller state, naming the active screen and listing the backstack
 * screens by name, separated by commas.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class ActiveStateLogMessage(private val state: NavigatorControllerState) : (LogFormatter) -> String {
    override fun invoke(it: LogFormatter): String = String.format(
        "onActiveScreen: %s, backstack=%s",
        state.activeScreen,
        state.backstack.joinToString(transform = ScreenNameFormatter)
    )
}
