package com.obledex.app.feature.gamestart.ui.desktop

/**
 * Copies the session API Scoring into this package's Scoring. statistic.total becomes gamesCount
 * and scores becomes winnings.
 */
internal fun com.obledex.app.core.session.api.Scoring.toScoring(): Scoring {
    return Scoring(
        gamesCount = statistic.total,
        wins = statistic.wins,
        winnings = scores
    )
}
