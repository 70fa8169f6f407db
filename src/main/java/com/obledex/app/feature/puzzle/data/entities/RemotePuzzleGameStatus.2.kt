package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus

/**
 * A null entitlement stays null; the other fields pass through unchanged.
 */
public fun RemotePuzzleGameStatus.asPuzzleGameStatus(): PuzzleGameStatus {
  return PuzzleGameStatus(userId, gameId, entitlement?.asLeagueEntitlement(), rewards)
}
