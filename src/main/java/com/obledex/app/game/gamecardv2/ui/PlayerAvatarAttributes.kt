/*
 * Holds an optional color plus an alpha that defaults to fully opaque.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.ui.graphics.Color

internal data class PlayerAvatarAttributes(
  val color: Color?,
  val alpha: Float = 1f,
)
