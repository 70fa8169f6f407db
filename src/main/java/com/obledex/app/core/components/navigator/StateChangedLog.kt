/*
 * Builds the state-changed log line from an event, a set of reported destination ids and the
 * current backstack, all captured at construction. invoke casts the event to StateChanged to read
 * its host. It then joins the ids and the backstack by screen name, using the default comma
 * separator.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class StateChangedLog(event: Any, ids: HashSet<NavigationDestination.Id>, backstack: List<Screen>) : Function1<LogFormatter, String> {
    val event: Any

    val ids: HashSet<NavigationDestination.Id>

    val backstack: List<Screen>

    init {
        this.event = event
        this.ids = ids
        this.backstack = backstack
    }


    override fun invoke(formatter: LogFormatter): String {
        val event: Any = this.event
        val ids: HashSet<NavigationDestination.Id> = this.ids
        val backstack: List<Screen> = this.backstack
        // The cast throws ClassCastException if any other event type was captured. The ids come
        // from a HashSet, so their order in the line is not fixed.
        return "stateChanged: host=${(event as NavigatorControllerEvent.StateChanged).host}, bs=${
            ids.joinToString(
                transform = ReportedIdNameFormatter
            )
        }, current backstack=${
            backstack.joinToString(
                transform = CurrentBackstackNameFormatter
            )
        }"
    }
}
