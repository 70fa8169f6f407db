/*
 * Forwards a value to the downstream collector only when it is a loaded offer state. Null and
 * every other state are dropped without emitting.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.MatchOfferManager
import kotlinx.coroutines.flow.FlowCollector

// Passes on only loaded offer states.
internal class FilterIsLoadedCollector(val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is MatchOfferManager.State.Loaded)
            downstream.emit(value)
    }
}
