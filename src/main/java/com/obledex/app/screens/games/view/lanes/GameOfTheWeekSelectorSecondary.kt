/*
 * Returns its GameOfTheWeek argument untouched; a second identity selector alongside
 * GameOfTheWeekSelectorPrimary.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object GameOfTheWeekSelectorSecondary : (LaneItem.GameOfTheWeek) -> LaneItem.GameOfTheWeek {
    override fun invoke(it: LaneItem.GameOfTheWeek): LaneItem.GameOfTheWeek = it
}
