/*
 * Holds one voting round: its games, vote counts and placings keyed by game id, the actor's own
 * vote, and the dates that the time checks compare with epoch-millisecond instants.
 */
package com.obledex.app.ui.gameoftheweek.model

import java.util.Date

data class GameOfTheWeekVoting(
    val challengeId: String,
    val games: List<VotableGame>,
    val placings: Map<String, Int>,
    val votes: Map<String, Int>,
    val actorVote: String?,
    val actorCongratulated: Boolean,
    val previewDate: Date,
    val startDate: Date,
    val endDate: Date,
) {
    fun isCurrent(now: Long): Boolean {
        val start = startDate.time
        return now < start
    }

    fun isPast(now: Long): Boolean {
        val end = endDate.time
        return now > end
    }

    /**
     * Voting is open from previewDate inclusive up to startDate exclusive, so now equal to
     * startDate.time is not votable.
     */
    fun isVotable(now: Long): Boolean {
        val preview = previewDate.time
        val start = startDate.time
        return now in preview..<start
    }
}
