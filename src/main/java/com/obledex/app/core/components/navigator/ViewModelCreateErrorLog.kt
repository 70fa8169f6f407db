/*
 * Lazily built log message naming the destination for which creating a view model failed.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class ViewModelCreateErrorLog(private val destination: NavigationDestination) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "unable to create view model for $destination"
    }

}
