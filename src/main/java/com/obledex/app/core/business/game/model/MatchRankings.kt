/*
 * Orders a match's players by rank, unranked last, to report whether a given user placed first and
 * whether every player shares one rank.
 */
package com.obledex.app.core.business.game.model

class MatchRankings(match: Match) {

    val isDraw: Boolean

    private val rankings = match.players.sortedBy {
        it.rank ?: match.players.size
    }

    init {
        isDraw = rankings.distinctBy(Player::rank).size == 1
    }

    fun hasWon(userId: String): Boolean {
        val rank = rankings.indexOfFirst { it.userId == userId }

        return rank == 0
    }

}
