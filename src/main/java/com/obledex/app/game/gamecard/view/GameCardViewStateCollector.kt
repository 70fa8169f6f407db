/*
 * Flow collector that hands every card stack child state straight to the game card view's watcher,
 * one emission at a time.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.components.cardstack.view.CardStackChildState
import kotlinx.coroutines.flow.FlowCollector

internal class GameCardViewStateCollector(
    private val gameCardView: GameCardView
) : FlowCollector<CardStackChildState> {
    override suspend fun emit(value: CardStackChildState) {
        gameCardView.cardViewWatcher.invoke(value)
    }
}
