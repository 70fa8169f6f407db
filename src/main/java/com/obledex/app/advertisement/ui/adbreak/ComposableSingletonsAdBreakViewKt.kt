/*
 * Stores the ad break view's fixed content as composable lambdas held once in an object, so each
 * use gets the same instance. Each lambda is typed to the receiver scope of the slot it fills:
 * animated visibility, box or row. Texts come from a literal string or a string resource, and
 * colors and type styles from EloTheme.
 */
package com.obledex.app.advertisement.ui.adbreak

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.advertisement.R
import com.obledex.app.compose.ui.EloTheme

/**
 * Composable lambdas used by the ad break view.
 */
object ComposableSingletonsAdBreakViewKt {

  /**
   * The AnimatedVisibilityScope receiver means this can only be used as the content of an
   * AnimatedVisibility block.
   */
  internal val notEnoughJuwelosText: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
      text = "Nicht genug Juwelos!",
      color = EloTheme.colors.warningColor2,
      textAlign = TextAlign.Center,
      style = EloTheme.typography.caption
    )
  }

  internal val watchVideoButtonLabel: @Composable BoxScope.() -> Unit = {
    Text(
      text = stringResource(R.string.advertisement_popup_watch_video_button_label)
    )
  }

  internal val videoIcon: @Composable RowScope.() -> Unit = {
    Icon(
      painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_video),
      contentDescription = null,
      modifier = Modifier.size(20.dp),
      tint = EloTheme.colors.contentColor
    )
  }
}
