/*
 * Lazily built log message naming the target screen and the navigation action used to reach it.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class GotoScreenLog(private val screen: Screen, private val action: NavigationAction) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "gotoScreen: ${screen.name}, action=$action"
    }
}
