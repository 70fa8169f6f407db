/*
 * Returns true only when the matches list is a different instance; no other field of the pool is
 * compared.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object NewbiePoolMatchesChanged : (LaneItem.NewbiePool, LaneItem.NewbiePool) -> Boolean {
    override fun invoke(
        o: LaneItem.NewbiePool,
        n: LaneItem.NewbiePool
    ): Boolean = o.matches !== n.matches
}
