/*
 * Accounting holds one PlayerConnection per PlayerId once loading ends. The playerId extension
 * prefers a user id over an NPC id, whatever the seat type.
 */
package com.obledex.app.game.playerconnection

import com.obledex.app.core.business.game.model.PlayerInput

sealed class PlayerConnectionsState {
  object Loading : PlayerConnectionsState()
  data class Accounting(val connections: Map<PlayerId, PlayerConnection>) : PlayerConnectionsState()
}

val PlayerInput.playerId: PlayerId?
  get() {
    return when {
      userId != null -> PlayerId.User(userId!!)
      npcId != null -> PlayerId.NPC(npcId!!)
      else -> null
    }
  }
