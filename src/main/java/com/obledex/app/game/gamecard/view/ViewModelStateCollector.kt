/*
 * Forwards each state the flow emits to the view's viewModelWatcher, in emission order.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.gamecard.viewmodel.GameCardViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class ViewModelStateCollector(
    private val view: GameCardView
) : FlowCollector<GameCardViewModel.State> {
    /**
     * Runs on the collecting coroutine, so a slow watcher delays the next emission.
     */
    override suspend fun emit(value: GameCardViewModel.State) {
        view.viewModelWatcher(value)
    }
}
