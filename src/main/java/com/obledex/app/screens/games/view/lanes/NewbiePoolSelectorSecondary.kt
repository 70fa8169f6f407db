/*
 * Returns its NewbiePool argument as is; a second identity selector alongside the primary one.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object NewbiePoolSelectorSecondary : (LaneItem.NewbiePool) -> LaneItem.NewbiePool {
    override fun invoke(it: LaneItem.NewbiePool): LaneItem.NewbiePool = it
}
