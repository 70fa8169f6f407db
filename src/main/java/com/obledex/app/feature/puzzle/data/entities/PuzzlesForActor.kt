/*
 * Holds puzzles with a timestamp that defaults to EloClock's current milliseconds when the object
 * is created.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.domain.models.Puzzle

data class PuzzlesForActor(
        val puzzles: List<Puzzle>,
        val timestamp: Long = EloClock.currentTimeMillis(),
)
