/*
 * Groups a priced button's colors: the button colors plus the price section's background and
 * content colors.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.ui.graphics.Color
import com.obledex.app.compose.ui.EloButtonColors

class ButtonWithPriceColors(
  val buttonColors: EloButtonColors,
  val priceBackgroundColor: Color,
  val priceContentColor: Color
)
