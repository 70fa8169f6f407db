/*
 * Forwards each match value from a flow to the view model by wrapping it in a MatchChanged action.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.business.game.model.MatchInput

import kotlinx.coroutines.flow.FlowCollector

internal class MatchChangedCollector(
    private val model: ManualCardViewModel,
) : FlowCollector<MatchInput> {
    override suspend fun emit(value: MatchInput) {
        model.add(ManualCardAction.MatchChanged(value))
    }
}
