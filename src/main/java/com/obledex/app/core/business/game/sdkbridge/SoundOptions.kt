package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

/**
 * @property volume playback volume, or null if not given
 * @property loop loop setting, see [NO_LOOP] and [INFINITE_LOOP]; null if not given
 */
@JsonClass(generateAdapter = true)
public data class SoundOptions(
  val volume: Float?,
  val loop: Int?,
) {
  /**
   * For example, with loop null, loop(NO_LOOP) returns 0; with loop 3, it returns 3.
   */
  public fun loop(defaultValue: Int): Int = loop ?: defaultValue

  public companion object {
    public const val INFINITE_LOOP: Int = -1
    public const val NO_LOOP: Int = 0
  }
}
