/*
 * Fills a Row with an active-match notification: the creator's avatar, a two-line text column and
 * the game's icon. Being a `RowScope` extension, it can only be called inside a Row, which also
 * makes `weight` available. Both text lines use the game package's text color, with the subline at
 * half opacity, and each is cut to one ellipsized line.
 */
package com.obledex.app.notifications.friends.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.RowScope
import com.obledex.app.business.notifications.friends.FriendsNotification
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.feature.legacy.R

@Composable
fun RowScope.ActiveMatchNotification(model: FriendsNotification.ActiveMatch) {
  UserAvatar(
    model.creator,
    Modifier
      .size(60.dp)
  )

  Column(
    modifier = Modifier
      .padding(start = 12.dp)
      .weight(1f),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.Start
  ) {
    // One color built from the game package is shared by the headline and the faded subline.
    val textColor = Color(model.gamePackage.textColor)

    Text(
      text = stringResource(com.obledex.app.feature.inappnotifications.R.string.action_match_notification_headline),
      color = textColor,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = EloTheme.typography.caption
    )

    Text(
      text = stringResource(com.obledex.app.feature.inappnotifications.R.string.action_match_notification_subline),
      color = textColor.copy(alpha = 0.5f),
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = EloTheme.typography.overline
    )
  }

  // The icon keeps its fixed size and takes the last slot in the row.
  GameIcon(
    model.gamePackage.iconUrl,
    Modifier
      .size(52.dp)
  )
}
