/*
 * Lazily built log message naming the destination whose view model is being created; the string is
 * formed only when invoked.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class CreateScreenLog(private val destination: NavigationDestination) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "createScreen: creating view model for $destination"
    }
}
