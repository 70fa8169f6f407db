/*
 * Suspends while collecting card states, passing each to the given view's watcher.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.game.databinding.GameCardViewBinding

internal suspend fun collectCardState(
    binding: GameCardViewBinding,
    view: GameCardView,
) {
    binding.gameCardView.collect(GameCardViewStateCollector(view))
}
