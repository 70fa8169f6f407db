/*
 * Per-match score data for a tournament: a Regular outcome with result, rank and points changes,
 * fire, bonus and streak values, plus the four possible match results.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.core.utils.Range

sealed class TournamentMatchScores {
    data class Regular(
        val matchResult: MatchResult,
        val rank: Int?,
        val deltaRank: Int?,
        val points: Range<Int>,
        val deltaPoints: Int,
        val onFire: Int,
        val bonusPoints: Int,
        val enteredTopTen: Boolean = false,
        val streakLength: Int
    ) : TournamentMatchScores()

    enum class MatchResult {
        Won,
        Scored,
        Tie,
        Lost
    }
}
