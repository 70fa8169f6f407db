package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal class DefaultNavigatorController_mapEventToState_7_7(event: Any, backstack: List<Screen>) : Function1<LogFormatter, String> {
    val event: Any

    val backstack: List<Screen>

    init {
        this.event = event
        this.backstack = backstack
    }


    override fun invoke(formatter: LogFormatter): String {
        val event: Any = this.event
        val backstack: List<Screen> = this.backstack
        // The event must be a StateChanged event, or this cast throws.
        return "stateChanged: host=${
            (event as NavigatorControllerEvent.StateChanged).host
        } -> backstack=${
            backstack.joinToString(
                transform = DefaultNavigatorController_mapEventToState_7_7_1
            )
        }"
    }
}
