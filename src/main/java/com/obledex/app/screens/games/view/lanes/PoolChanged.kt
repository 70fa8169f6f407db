/*
 * Compares onlineCount and ticketCount by value and returns true if either differs; matches are
 * handled by PoolMatchesChanged.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object PoolChanged : (LaneItem.Pool, LaneItem.Pool) -> Boolean {
    override fun invoke(
        o: LaneItem.Pool,
        n: LaneItem.Pool
    ): Boolean = o.onlineCount != n.onlineCount || o.ticketCount != n.ticketCount
}
