/*
 * Collects the view model's state flow into the view through a fresh ViewModelStateCollector.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.viewmodel.GameCardViewModel

internal class ViewModelStateCollectJob(
    private val model: GameCardViewModel,
    private val view: GameCardView
) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        model.state.collect(ViewModelStateCollector(view))
    }
}
