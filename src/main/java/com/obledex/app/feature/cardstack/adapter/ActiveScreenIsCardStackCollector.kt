/*
 * Forwards, for each navigator state, whether its active screen is the card stack to a wrapped
 * Boolean collector.
 */
package com.obledex.app.feature.cardstack.adapter

import com.obledex.app.core.components.navigator.NavigatorState
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.FlowCollector

class ActiveScreenIsCardStackCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<NavigatorState> {
    override suspend fun emit(value: NavigatorState) {
        // A null active screen emits false.
        collector.emit(
            value.activeScreen?.name == ScreenName.CardStack
        )
    }
}
