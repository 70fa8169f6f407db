package com.obledex.app.feature.puzzle.domain.models

/**
 * Scores of a single puzzle run.
 */
data class PuzzleMatchScores(
  /**
   * Points assigned to this run, if any.
   */
  val points: Int?,
  /** User's highest score. */
  val highscore: Int? = null,
  /** Index of the run these scores belong to. */
  val runIndex: Int,
  /** True when the actor quit. */
  val actorQuit: Boolean = false
)
