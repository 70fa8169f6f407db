/*
 * Sealed screen state with two cases that carry no data, Loading and Error, and one data case,
 * Loaded.
 */
package com.obledex.app.ui.gameoftheweek.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.ui.gameoftheweek.model.GameOfTheWeekRankings
import com.obledex.app.ui.gameoftheweek.model.GameOfTheWeekVoting

sealed class GameOfTheWeekState {
    object Loading : GameOfTheWeekState()
    object Error : GameOfTheWeekState()
    /**
     * voting and lastWeekRankings can each be null on their own, while actorUser is always
     * present.
     */
    data class Loaded(
        val actorUser: User,
        val voting : GameOfTheWeekVoting?,
        val lastWeekRankings: GameOfTheWeekRankings?
    ) :
        GameOfTheWeekState()
}
