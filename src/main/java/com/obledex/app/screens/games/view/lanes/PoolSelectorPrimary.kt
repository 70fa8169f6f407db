/*
 * Identity selector that returns the given Pool item unchanged, as a function object.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object PoolSelectorPrimary : (LaneItem.Pool) -> LaneItem.Pool {
    override fun invoke(it: LaneItem.Pool): LaneItem.Pool = it
}
