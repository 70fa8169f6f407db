/*
 * Wraps an index, a backend value and per-player values, read and written through Moshi.
 */
package com.obledex.app.core.business.game.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) data class Acknowledgement(val index: Int, val backend: Int, val players: List<Int>) {
 /**
  * Out-of-range indexes, negative ones included, yield -1.
  */
 fun playerAckIndex(playerIndex: Int) = players.getOrNull(playerIndex) ?: -1
 override fun toString(): String {
  val playersString = players.joinToString()
  return "{index=$index;backend=$backend;players=[$playersString]}"
 }
}
