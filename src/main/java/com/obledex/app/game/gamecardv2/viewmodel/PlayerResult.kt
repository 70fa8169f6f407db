/*
 * Holds one player's rank, score and scoring details for each context, with shortcuts that read
 * the Total and Series entries.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringProgress

data class PlayerResult(val rank: Int?, val score: Int?, val details: Map<ScoringContext, Details>) {
    data class Details(
        val scoring: Scoring?,
        val progress: ScoringProgress?,
        val ranking: Int?,
        val rankingDelta: Int?
    )

    enum class ScoringContext {
        Total, Series, GameOfTheWeek
    }

    val totalScoring: Scoring?
        get() = details[ScoringContext.Total]?.scoring
    val seriesScoring: Scoring?
        get() = details[ScoringContext.Series]?.scoring
    /**
     * Falls back to 0 when the Series entry, its scoring, its statistic or its wins value is
     * missing.
     */
    val seriesWins: Int get() = seriesScoring?.statistic?.wins ?: 0

}
