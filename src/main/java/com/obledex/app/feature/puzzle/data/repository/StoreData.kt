/*
 * Wraps puzzle, progress and game-status values in one sealed type so a single response type can
 * carry any of them; list wrappers also record a timestamp.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzle
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress

internal sealed interface StoreData {
  data class PuzzleProgressData(
    val progress: PuzzleProgress,
  ) : StoreData

  data class PuzzleProgressesData(
    val progresses: List<PuzzleProgress>,
    val timestamp: Long = EloClock.currentTimeMillis(),
  ) : StoreData

  data class PuzzleGameStatusesData(
    val statuses: List<PuzzleGameStatus>,
    val timestamp: Long = EloClock.currentTimeMillis(),
  ) : StoreData

  data class PuzzleData(
    val puzzle: Puzzle,
  ) : StoreData

  /**
   * No default timestamp here, unlike the other list wrappers, so every caller must pass one.
   */
  data class PuzzlesData(
    val puzzles: List<Puzzle>,
    val timestamp: Long,
  ) : StoreData

  data class RemotePuzzleProgressData(
    val progress: RemotePuzzleProgress?,
  ) : StoreData

  /**
   * Not a StoreData subtype; it only pairs remote puzzles with a set of languages.
   */
  data class RemotePuzzlesForActor(
    val puzzles: Collection<RemotePuzzle>,
    val languages: Set<String>,
  )
}
