/*
 * Inputs to the connection accounting: a reset, a clock tick, a per-match update carrying the
 * acting seat, the match and SDK game info, and a level check given online statuses keyed by
 * string.
 */
package com.obledex.app.game.playerconnection

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.sdkbridge.GameInfoData
import com.obledex.app.core.business.user.OnlineStatus

sealed class PlayerConnectionsEvent {
  object Reset : PlayerConnectionsEvent()
  object Tick : PlayerConnectionsEvent()
  data class Update(
    val player: PlayerInput,
    val match: Match,
    val gameInfo: GameInfoData
  ) : PlayerConnectionsEvent()
  data class CheckLevelChanges(val onlineStatus: Map<String, OnlineStatus>) : PlayerConnectionsEvent()
}
