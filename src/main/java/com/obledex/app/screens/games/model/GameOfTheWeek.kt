package com.obledex.app.screens.games.model

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GameJson
import java.util.Date

/**
 * The current Game of the Week challenge as seen by the actor: which game it is, when it ends, and
 * whether the actor has already voted.
 */
data class GameOfTheWeek(
  val challengeId: String,
  val gamePackage: GamePackage,
  val gameJson: GameJson,
  val endDate: Date,
  val actorVoted: Boolean,
) {
  /**
   * Read from gamePackage on every access, so it can never differ from the package's id.
   */
  val gameId: String
    get() = gamePackage.id
}
