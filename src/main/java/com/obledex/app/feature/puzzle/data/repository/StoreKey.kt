/*
 * Object keys name whole per-actor collections, while data-class keys pick one item and are equal
 * when their puzzle ids match.
 */
package com.obledex.app.feature.puzzle.data.repository

internal sealed interface StoreKey {
  data object PuzzleProgressesForActor : StoreKey

  data object PuzzleGameStatusForActor : StoreKey

  data class PuzzleProgressByPuzzleId(
    val puzzleId: String,
  ) : StoreKey

  data class PuzzleById(
    val puzzleId: String,
  ) : StoreKey

  data object PuzzlesForActor : StoreKey
}
