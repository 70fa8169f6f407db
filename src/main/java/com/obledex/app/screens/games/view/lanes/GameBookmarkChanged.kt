/*
 * Compares two bookmark items by value and returns true if activeMatchCount, gamePackage or
 * canBeExchanged differs; matches are checked by GameBookmarkMatchesChanged.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object GameBookmarkChanged : (LaneItem.GameBookmark, LaneItem.GameBookmark) -> Boolean {
    override fun invoke(
        o: LaneItem.GameBookmark,
        n: LaneItem.GameBookmark
    ): Boolean = o.activeMatchCount != n.activeMatchCount
        || o.gamePackage != n.gamePackage
        || o.canBeExchanged != n.canBeExchanged
}
