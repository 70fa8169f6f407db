/*
 * Wraps a navigator-state flow so that its collectors receive whether the card stack screen is
 * active.
 */
package com.obledex.app.feature.cardstack.adapter

import com.obledex.app.core.components.navigator.NavigatorState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveScreenIsCardStackFlow(
    private val flow: Flow<NavigatorState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call collects the source flow anew.
        flow.collect(ActiveScreenIsCardStackCollector(collector))
    }
}
