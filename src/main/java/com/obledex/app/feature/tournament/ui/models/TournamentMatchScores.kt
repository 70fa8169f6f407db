/*
 * Per-match tournament score data for the UI; the Regular variant combines a MatchResult outcome
 * with rank, a points range, deltas, bonus points and streak counts.
 */
package com.obledex.app.feature.tournament.ui.models

import com.obledex.app.core.utils.Range

sealed class TournamentMatchScores {
    /**
     * Rank and deltaRank may be null; enteredTopTen is the one field with a default.
     */
    data class Regular(
        val matchResult: MatchResult,
        val rank: Int?,
        val deltaRank: Int?,
        val points: Range<Int>,
        val deltaPoints: Int,
        val onFire: Int,
        val bonusPoints: Int,
        val enteredTopTen: Boolean = false,
        val streakLength: Int,
    ) : TournamentMatchScores()

    enum class MatchResult {
        Won,
        Scored,
        Tie,
        Lost,
    }
}
