/*
 * Holds what the game-of-the-week rankings view shows: the top rankings for one game package, plus
 * congratulation counts and a busy flag.
 */
package com.obledex.app.screens.gameoftheweek.model

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

data class GameOfTheWeekRankings(
    val actorUser: User,
    val challengeId: String,
    val gamePackage: GamePackage,
    val rankings: List<Ranking>,
    val congratulations: Int,
    val actorCongratulated: Boolean,
    val isBusy: Boolean = false,
) {
    data class Ranking(
        val user: User,
        val rank: Int,
        val points: Int,
    )

    /**
     * Built only from the package id, so two snapshots for the same package share an id even if
     * other fields differ; for example, package id "abc" gives "game_of_the_week_rankings[abc]".
     */
    val id = "game_of_the_week_rankings[${gamePackage.id}]"
}
