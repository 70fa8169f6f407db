/*
 * Captures a destination and, when invoked, renders a log line saying that the current navigator
 * does not push it to the back stack. The formatter is unused.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class NotPushingToBackstackLog(destination: NavigationDestination) : Function1<LogFormatter, String> {
    val destination: NavigationDestination

    init {
        this.destination = destination
    }


    override fun invoke(formatter: LogFormatter): String {
        val destination: NavigationDestination = this.destination
        // The destination is logged through its own toString.
        return "navigateInternal: destination=${destination}; -> current navigator not pushing to back stack"
    }
}
