package com.obledex.app.game.playerconnection

import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType

/**
 * Data classes, so equal ids match as map keys.
 */
sealed class PlayerId {
  data class User(val userId: String) : PlayerId()
  data class NPC(val npcId: String) : PlayerId()
}

/**
 * A user seat is identified by its user id and an AI seat by its NPC id; a seat with neither (a
 * random opponent, a plain AI) has no player id.
 */
fun PlayerInput.getPlayerId(): PlayerId? = when {
  type == PlayerType.User && userId != null -> PlayerId.User(userId!!)
  npcId != null -> PlayerId.NPC(npcId!!)
  else -> null
}
