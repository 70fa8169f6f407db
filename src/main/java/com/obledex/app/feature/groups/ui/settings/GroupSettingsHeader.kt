/*
 * Renders the top of a group settings screen from a loaded state: the group picture, the group
 * name and its description, which the caller stacks. Each piece reads isActorAdmin from the same
 * state. Only when it is true does a piece react to taps and show a pencil icon, so non-admins see
 * inert content. Taps go straight up through onClick, and these composables keep no state of their
 * own. While isChangingPicture is true, a dimmed spinner covers the picture.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.buttons.EloIconButton
import com.obledex.app.ui.assets.R

@Composable
fun GroupSettingsHeader(
  state: GroupSettingsViewModel.State.Loaded,
  modifier: Modifier = Modifier,
  onClick: () -> Unit,
) {
  // The outer box centres both the picture and the progress overlay, so the 90 dp spinner circle
  // sits exactly over the 90 dp icon.
  Box(
    modifier = modifier.fillMaxWidth(),
    contentAlignment = Alignment.Center,
  ) {
    Box(contentAlignment = Alignment.TopStart) {
      GroupIcon(
        group = state.group,
        modifier = Modifier
          .size(90.dp)
          .clickable(state.isActorAdmin, onClick = onClick),
      )

      if (state.isActorAdmin) {
        // The edit button is centred over the icon and calls the same onClick as tapping the icon,
        // so both lead to one action.
        EloIconButton(
          onClick = onClick,
          modifier = Modifier
            .align(Alignment.Center)
            .background(EloTheme.colors.baseColor, CircleShape),
        ) {
          Icon(
            painter = painterResource(id = R.drawable.icon_edit),
            contentDescription = null,
            tint = EloTheme.colors.neutralColor,
          )
        }
      }
    }

    // The overlay animates in when a picture change starts and out when it ends, instead of
    // popping in and out.
    AnimatedVisibility(state.isChangingPicture) {
      Box(
        modifier = Modifier
          .size(90.dp)
          .background(EloTheme.colors.neutralColor.copy(alpha = 0.5f), CircleShape),
        contentAlignment = Alignment.Center,
      ) {
        CircularProgressIndicator(color = EloTheme.colors.baseColor)
      }
    }
  }
}

@Composable
fun GroupSettingsName(
  state: GroupSettingsViewModel.State.Loaded,
  modifier: Modifier = Modifier,
  onClick: () -> Unit,
) {
  Row(
    modifier = modifier
      .clickable(state.isActorAdmin, onClick = onClick)
      .padding(start = 15.dp, top = 6.dp, end = 15.dp, bottom = 6.dp)
      .fillMaxWidth(),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
      text = state.group.name ?: "",
      color = EloTheme.colors.contentColor,
      textAlign = TextAlign.Center,
      style = EloTheme.typography.subtitle1,
    )

    if (state.isActorAdmin) {
      Icon(
        painter = painterResource(id = R.drawable.icon_edit),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = EloTheme.colors.neutralColor,
      )
    }
  }
}

@Composable
fun GroupSettingsDescription(
  state: GroupSettingsViewModel.State.Loaded,
  modifier: Modifier = Modifier,
  onClick: () -> Unit,
) {
  Row(
    modifier = modifier
      .clickable(state.isActorAdmin, onClick = onClick)
      .padding(start = 15.dp, top = 6.dp, end = 15.dp, bottom = 6.dp)
      .fillMaxWidth(),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
      text = state.group.description
        ?: stringResource(com.obledex.app.feature.groups.R.string.group_profile_description_hint),
      color = EloTheme.colors.neutralDarkColor,
      textAlign = TextAlign.Center,
      style = EloTheme.typography.caption.copy(fontStyle = FontStyle.Italic),
    )

    // This uses the same admin check as the name row, so the icon appears exactly when the row is
    // clickable.
    if (state.isActorAdmin) {
      Icon(
        painter = painterResource(id = R.drawable.icon_edit),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = EloTheme.colors.neutralColor,
      )
    }
  }
}
