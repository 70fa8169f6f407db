/*
 * Identity selector that hands back the given GameOfTheWeek item unchanged, as a reusable function
 * object.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object GameOfTheWeekSelectorPrimary : (LaneItem.GameOfTheWeek) -> LaneItem.GameOfTheWeek {
    override fun invoke(it: LaneItem.GameOfTheWeek): LaneItem.GameOfTheWeek = it
}
