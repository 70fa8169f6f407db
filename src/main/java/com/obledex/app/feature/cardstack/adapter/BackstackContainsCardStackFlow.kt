/*
 * Wraps a navigator-state flow so that its collectors receive whether the backstack holds the card
 * stack screen.
 */
package com.obledex.app.feature.cardstack.adapter

import com.obledex.app.core.components.navigator.NavigatorState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BackstackContainsCardStackFlow(
    private val flow: Flow<NavigatorState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call collects the source flow anew.
        flow.collect(BackstackContainsCardStackCollector(collector))
    }
}
