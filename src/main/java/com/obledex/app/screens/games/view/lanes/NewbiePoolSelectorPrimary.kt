/*
 * Identity selector that returns the given NewbiePool item unchanged, as a function object.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object NewbiePoolSelectorPrimary : (LaneItem.NewbiePool) -> LaneItem.NewbiePool {
    override fun invoke(it: LaneItem.NewbiePool): LaneItem.NewbiePool = it
}
