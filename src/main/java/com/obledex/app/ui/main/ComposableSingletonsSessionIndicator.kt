/*
 * Holds a shared composable that draws a thin, full-width progress bar in the theme's warning
 * color.
 */
package com.obledex.app.ui.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme

internal object ComposableSingletonsSessionIndicator {
  /**
   * The AnimatedVisibilityScope receiver lets it serve as AnimatedVisibility content; because no
   * progress value is given, the bar is indeterminate.
   */
  @JvmField
  val lambda: @Composable AnimatedVisibilityScope.() -> Unit =
      {
          LinearProgressIndicator(
              modifier = Modifier
                      .fillMaxWidth()
                      .height(2.dp),
              color = EloTheme.colors.warningColor2,
              backgroundColor = Color.Unspecified,
          )
      }
}
