/*
 * Forwards, for each navigator state, whether any backstack entry is the card stack screen to a
 * wrapped Boolean collector.
 */
package com.obledex.app.feature.cardstack.adapter

import com.obledex.app.core.components.navigator.NavigatorState
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.FlowCollector

class BackstackContainsCardStackCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<NavigatorState> {
    override suspend fun emit(value: NavigatorState) {
        // An empty backstack emits false.
        collector.emit(
            value.backstack.any { it.name == ScreenName.CardStack }
        )
    }
}
