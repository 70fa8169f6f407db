/*
 * Tests whether a bookmark is a temporary one for the game of the current Results state.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType

internal class UpdateGameBookmarkFilter(private val currentState: GameCardState.Results) : (GameBookmark) -> Boolean {
    /**
     * Both checks must pass, so a bookmark of any other type for the same game is rejected.
     */
    override fun invoke(it: GameBookmark): Boolean =
        it.packageId == currentState.matchContext.gameId && it.type == GameBookmarkType.Temporary
}
