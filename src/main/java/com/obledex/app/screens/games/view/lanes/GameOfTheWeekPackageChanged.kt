/*
 * Uses reference identity for both gamePackage and matches, so a new but equal instance of either
 * still returns true.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object GameOfTheWeekPackageChanged : (LaneItem.GameOfTheWeek, LaneItem.GameOfTheWeek) -> Boolean {
    override fun invoke(
        o: LaneItem.GameOfTheWeek,
        n: LaneItem.GameOfTheWeek
    ): Boolean = o.gamePackage !== n.gamePackage || o.matches !== n.matches
}
