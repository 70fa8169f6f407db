/*
 * Collects the debounced match flow into the view model as MatchChanged actions, turning an
 * upstream failure into an Error action.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.business.game.MatchContext

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce

internal suspend fun ManualCardViewModel.observeGameEffect(matchContext: MatchContext) {
    matchContext.match
        .debounce(250)
        .catch { e -> observeGameErrorEffect(e) }
        .collect(MatchChangedCollector(this))
    // Reached once the flow completes, including after catch has handled a failure and ended
    // collection.
    logger
        .debug { "finished observing game" }
}
