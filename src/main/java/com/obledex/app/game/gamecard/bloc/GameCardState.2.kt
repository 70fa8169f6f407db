package com.obledex.app.game.gamecard.bloc

import com.obledex.app.game.gamecard.bloc.GameCardState.PlayerResult.ScoringContext
import com.obledex.app.game.gamecard.bloc.GameCardState.Results
import kotlin.math.max
import kotlin.math.min

fun Results.wltPercentage(): Float {
    // A missing player or series entry counts as zero wins.
    val playerAPlayed = playerResults[0]?.details?.get(ScoringContext.Series)?.scoring?.statistic?.wins ?: 0
    val playerBPlayed = playerResults[1]?.details?.get(ScoringContext.Series)?.scoring?.statistic?.wins ?: 0

    val wins = (playerAPlayed - playerBPlayed).toFloat()
    val total = (playerAPlayed + playerBPlayed).toFloat()
    val absoluteResultCap = 0.75f
    // Tied or absent wins give 0.5; 5 vs 4 wins gives 1/9 + 0.5 ≈ 0.61.
    val result = if (total == 0f || wins == 0f) .5f else wins / total + .5f

    // Clamped to 0.25–0.75, so 3 vs 1 wins (1.0) reports 0.75.
    return max(min(result, absoluteResultCap), 1 - absoluteResultCap)
        .let { if (it < 0) it + 1 else it }
}
