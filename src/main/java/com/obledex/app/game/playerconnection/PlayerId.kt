package com.obledex.app.game.playerconnection

/**
 * Data classes, so equal ids match as map keys.
 */
sealed class PlayerId {
  data class User(val userId: String) : PlayerId()
  data class NPC(val npcId: String) : PlayerId()
}
