/*
 * Lazily formats a bloc transition as the current active screen, then the event's class simple
 * name, then the next active screen.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.bloc.Transition
import com.obledex.app.core.logging.LogFormatter

internal class TransitionLog(
    private val transition: Transition<Any, NavigatorControllerState>
) : (LogFormatter) -> String {

    /**
     * Uses javaClass.simpleName, so the event's field values never appear in the message.
     */
    override fun invoke(logFormatter: LogFormatter): String =
        "onTransition: ${transition.currentState.activeScreen} -> ${transition.event.javaClass.simpleName} -> ${transition.nextState.activeScreen}"
}
