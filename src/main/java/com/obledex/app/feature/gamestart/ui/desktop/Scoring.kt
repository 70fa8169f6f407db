/*
 * Holds a total, a win count and per-type scores, which default to empty.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import com.obledex.app.core.session.api.ScoringType

data class Scoring(
    val total: Int,
    val wins: Int,
    val scores: Map<ScoringType, Int> = emptyMap(),
)
