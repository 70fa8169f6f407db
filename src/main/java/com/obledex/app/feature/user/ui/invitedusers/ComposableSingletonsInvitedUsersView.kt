/*
 * Provides two shared composable lambdas for the invited users screen: a centered caption
 * paragraph for use inside a lazy list item, and a 24dp delete icon. Both read colors and
 * typography from EloTheme when composed, so they follow the active theme. Each is stored once as
 * a val on an object, so every caller gets the same lambda instance.
 */
package com.obledex.app.feature.user.ui.invitedusers

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.user.R

/**
 * The icon lambda passes a null content description, so accessibility services treat it as
 * decorative and any label must come from the enclosing control.
 */
@Suppress("ktlint")
internal object ComposableSingletonsInvitedUsersViewKt {
  // Info text shown as a list item above the invited users
  internal val `lambda$1625809311`: @Composable LazyItemScope.() -> Unit = {
    val str = stringResource(R.string.invited_users_info_text)
    Text(
      str,
      Modifier.padding(
        start = 30.dp,
        top = 20.dp,
        end = 30.dp,
      ).fillMaxWidth(),
      EloTheme.colors.neutralDarkColor,
      textAlign = TextAlign.Center,
      style = EloTheme.typography.caption,
    )
  }

  // Delete icon
  internal val `lambda$1495092377`: @Composable () -> Unit = {
    Icon(
      painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_delete),
      contentDescription = null,
      modifier = Modifier.size(24.dp),
      tint = EloTheme.colors.baseColor,
    )
  }
}
