/*
 * Pairs a list of puzzle game statuses with a timestamp.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus

data class PuzzleGameStatusForActor(
        val status: List<PuzzleGameStatus>,
        val timestamp: Long,
)
