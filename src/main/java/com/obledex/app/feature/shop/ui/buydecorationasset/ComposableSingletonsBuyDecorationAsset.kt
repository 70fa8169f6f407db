/*
 * Holds one reusable composable lambda, with a BoxScope receiver, that shows the localized
 * buy-decoration-asset string as Text.
 */
package com.obledex.app.feature.shop.ui.buydecorationasset

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.feature.shop.R

internal val buttonText: @Composable BoxScope.() -> Unit = {
  Text(stringResource(R.string.buy_decoration_asset_button))
}
