/*
 * Returns true when endDate is a different object, even an equal one, or when actorVoted differs
 * by value.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.screens.games.model.LaneItem

internal object GameOfTheWeekChanged : (LaneItem.GameOfTheWeek, LaneItem.GameOfTheWeek) -> Boolean {
    override fun invoke(
        o: LaneItem.GameOfTheWeek,
        n: LaneItem.GameOfTheWeek
    ): Boolean = o.endDate !== n.endDate || o.actorVoted != n.actorVoted
}
