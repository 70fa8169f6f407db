/*
 * Builds default ButtonWithPriceColors from the current EloTheme. It must be called during
 * composition. The price section uses baseColor as its background and contentColor for its
 * content.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTheme

object ButtonWithPriceDefaults {
  @Composable
  fun defaultColors(): ButtonWithPriceColors = ButtonWithPriceColors(
    buttonColors = EloButtonDefaults.gradientButtonColors(),
    priceBackgroundColor = EloTheme.colors.baseColor,
    priceContentColor = EloTheme.colors.contentColor
  )
}
