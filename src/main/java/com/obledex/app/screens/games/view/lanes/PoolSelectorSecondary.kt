/*
 * Returns its Pool argument as is; a second identity selector alongside PoolSelectorPrimary.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object PoolSelectorSecondary : (LaneItem.Pool) -> LaneItem.Pool {
    override fun invoke(it: LaneItem.Pool): LaneItem.Pool = it
}
