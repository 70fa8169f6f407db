/*
 * Holds the single content color used by game offer views.
 */
package com.obledex.app.game.gamecard.view.offer

import androidx.compose.ui.graphics.Color

data class GameColors(val content: Color)
