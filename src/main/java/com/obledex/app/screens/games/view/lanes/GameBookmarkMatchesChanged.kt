/*
 * Returns true when matches is a different list instance or gamePackage differs by equals, so the
 * two fields use different comparisons.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object GameBookmarkMatchesChanged : (LaneItem.GameBookmark, LaneItem.GameBookmark) -> Boolean {
    override fun invoke(
        o: LaneItem.GameBookmark,
        n: LaneItem.GameBookmark
    ): Boolean = o.matches !== n.matches || o.gamePackage != n.gamePackage
}
