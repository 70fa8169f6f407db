/*
 * Returns true only when matches is a different list instance, even if its contents are equal.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object PoolMatchesChanged : (LaneItem.Pool, LaneItem.Pool) -> Boolean {
    override fun invoke(
        o: LaneItem.Pool,
        n: LaneItem.Pool
    ): Boolean = o.matches !== n.matches
}
