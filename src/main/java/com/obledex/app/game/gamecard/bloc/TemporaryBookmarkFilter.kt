/*
 * Acts as a predicate that accepts a bookmark only when it is temporary and its package id matches
 * the match's game id.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType

internal class TemporaryBookmarkFilter(
    private val matchContext: MatchContext,
) : (GameBookmark) -> Boolean {

    override fun invoke(it: GameBookmark): Boolean {
        return it.packageId == matchContext.gameId && it.type == GameBookmarkType.Temporary
    }
}
