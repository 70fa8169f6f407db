/*
 * Holds two prebuilt composable lambdas that draw white 24 dp icons from the shared asset
 * drawables; callers run them inside a BoxScope.
 */
package com.obledex.app.feature.cardstack.testcard

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

/**
 * Icon contents of the test card's back and forward buttons.
 */
internal object ComposableSingletonsTestCardViewKt {
  /**
   * The null contentDescription makes the icon decorative to accessibility services, so the
   * enclosing button has to provide any label.
   */
  public val backIcon: @Composable BoxScope.() -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.icon_back),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = Color.White,
    )
  }

  /**
   * Same as backIcon apart from the drawable; being a val in an object, the lambda is a single
   * instance reused on every composition.
   */
  public val forwardIcon: @Composable BoxScope.() -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.icon_forward),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = Color.White,
    )
  }
}
