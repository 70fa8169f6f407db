/*
 * Forwards each emitted value to a Match collector and drops null values, so downstream never
 * receives null.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.model.Match

import kotlinx.coroutines.flow.FlowCollector

class PrepareResultsFilterCollector<T>(private val downstream: FlowCollector<Match>) : FlowCollector<T> {
    // Passes on only non-null matches.
    override suspend fun emit(value: T) {
        // A non-null value that is not a Match makes this cast throw ClassCastException.
        val match = value as Match?
        if (match != null) {
            downstream.emit(match)
        }
    }
}
