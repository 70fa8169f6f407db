/*
 * Bundles four Compose colors into one value with generated equality and copy.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.ui.graphics.Color

data class GameColors(
  val content: Color,
  val background: Color,
  val journey: Color,
  val journeyHighlight: Color
)
