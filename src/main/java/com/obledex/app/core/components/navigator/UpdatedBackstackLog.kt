/*
 * Captures a state-changed event and a back stack. When invoked, it produces a line with the
 * event's host and the screens' names, joined by commas in list order.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class UpdatedBackstackLog(event: Any, backstack: List<Screen>) : Function1<LogFormatter, String> {
    val event: Any

    val backstack: List<Screen>

    init {
        this.event = event
        this.backstack = backstack
    }


    /**
     * The formatter argument plays no part in the text.
     */
    override fun invoke(formatter: LogFormatter): String {
        val event: Any = this.event
        val backstack: List<Screen> = this.backstack
        // The event must be a StateChanged event, or this cast throws.
        return "stateChanged: host=${
            (event as NavigatorControllerEvent.StateChanged).host
        } -> backstack=${
            backstack.joinToString(
                transform = UpdatedBackstackNameFormatter
            )
        }"
    }
}
