/*
 * Carries a user's puzzle status for one game, as parsed from JSON, and maps it to the domain
 * PuzzleGameStatus.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonClass
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus

@JsonClass(generateAdapter = true)
data class RemotePuzzleGameStatus(
    val userId: String,
    val gameId: String,
    val entitlement: RemoteLeagueEntitlement?,
    val rewards: Map<Asset, Long>,
)

public fun RemotePuzzleGameStatus.asPuzzleGameStatus(): PuzzleGameStatus {
  /**
   * A null entitlement stays null, and the rewards map is passed through as is.
   */
  return PuzzleGameStatus(userId, gameId, entitlement?.asLeagueEntitlement(), rewards)
}
