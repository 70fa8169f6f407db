/*
 * Holds two shared BoxScope content lambdas that are built once as object properties. Each one
 * draws a full-size Spacer filled with neutralLightColor, then a 33dp help icon tinted with
 * baseColor. They differ only in placement.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsHeartsCountProgressKt {
  /**
   * The icon is centred explicitly with align(Alignment.Center).
   */
  internal val `lambda$1005571403`: @Composable BoxScope.() -> Unit = {
    Spacer(
      modifier = Modifier
        .fillMaxSize()
        .background(EloTheme.colors.neutralLightColor)
    )
    Icon(
      painter = painterResource(R.drawable.icon_help),
      contentDescription = null,
      modifier = Modifier
        .align(Alignment.Center)
        .size(33.dp),
      tint = EloTheme.colors.baseColor
    )
  }

  /**
   * No align modifier is set here. The icon is placed by the enclosing Box's contentAlignment,
   * which is top-start by default.
   */
  internal val `lambda$2005537233`: @Composable BoxScope.() -> Unit = {
    Spacer(
      modifier = Modifier
        .fillMaxSize()
        .background(EloTheme.colors.neutralLightColor)
    )
    Icon(
      painter = painterResource(R.drawable.icon_help),
      contentDescription = null,
      modifier = Modifier.size(33.dp),
      tint = EloTheme.colors.baseColor
    )
  }
}
