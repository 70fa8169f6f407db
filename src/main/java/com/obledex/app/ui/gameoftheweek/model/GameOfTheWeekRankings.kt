/*
 * Holds one game package's rankings view state, its congratulation count and whether the acting
 * user already congratulated.
 */
package com.obledex.app.ui.gameoftheweek.model

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

data class GameOfTheWeekRankings(val actorUser: User,
                                 val challengeId: String,
                                 val gamePackage: GamePackage,
                                 val rankings: List<Ranking>,
                                 val congratulations: Int,
                                 val actorCongratulated: Boolean,
                                 val isBusy: Boolean = false) {

    /**
     * Depends only on the game package id, so instances for the same package share it.
     */
    val id = "game_of_the_week_rankings[${gamePackage.id}]"

    data class Ranking(val user: User, val rank: Int, val points: Int)

}
