/*
 * Pairs a list of puzzle progresses with a timestamp.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress

data class PuzzleProgressesForActor(
        val progresses: List<PuzzleProgress>,
        val timestamp: Long,
)
