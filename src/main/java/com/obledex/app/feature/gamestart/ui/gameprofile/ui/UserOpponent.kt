/*
 * Renders a selectable game-start entry for a human opponent, plus a colored difficulty tag.
 * UserOpponent fills the slots of DefaultGameProfileItem with a play button, an avatar and a
 * username row, all drawn from the same GameStartPlayer.User. Each slot gets the current selected
 * state, which decides what shows: the title moves from the username row to the avatar, the avatar
 * becomes clickable toward the user's profile, the info text grows from one line to three, and the
 * difficulty tag and shared match count appear.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.showUserProfileClickable
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.userInformationText
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.gamestart.domain.models.GameStartDifficulty
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.R

/**
 * The username fills both the play button label and the subline format for the rating-needed case.
 * The spinning flag and the onPlayWith callback pass to the action unchanged.
 */
@Composable
internal fun UserOpponent(
  gamePackage: GamePackage,
  user: GameStartPlayer.User,
  selected: Boolean,
  onSelectedChange: (Boolean) -> Unit,
  modifier: Modifier = Modifier,
  spinning: Boolean = false,
  // TODO: Remove boolean
  onPlayWith: (isBot: Boolean) -> Unit = {},
) {
  val typography = EloTheme.typography
  val colors = EloTheme.colors
  DefaultGameProfileItem(
    modifier = modifier,
    selected = selected,
    onSelectedChange = onSelectedChange,
    action = {
      SelectPlayerItemAction(
        gamePackage,
        startable = user.startable,
        playButtonText = stringResource(
          R.string.user_opponent_play_with,
          user.user.username
        ),
        name = user.user.username,
        eloNeededSublineFormat = stringResource(
          R.string.user_opponent_elo_plus_is_needed_subline,
          user.user.username
        ),
        spinning = spinning,
        playButtonOnClick = onPlayWith
      )
    },
    profilePic = { isSelected, expandedSize ->
      Avatar(
        user.user.avatarURL,
        user.info.title.takeIf { isSelected },
        // TODO: Check how does iOS handle it when the avatar is clicked
        modifier = Modifier
          .size(expandedSize)
          .then(
            if (isSelected) Modifier.showUserProfileClickable(user.userId, false) else Modifier
          )
      )
    },
    usernameRow = { isSelected ->
      if (isSelected && user.difficulty != null) {
        // The tag appears above the username row only when the entry is selected and the user has
        // a difficulty set.
        GameStartDifficulty(difficulty = user.difficulty, modifier = Modifier)
      }
      val onlineStatus = LocalOnlineStatus.current[user.userId]
      UsernameRow(
        user = user.user,
        title = user.info.title.takeIf { !isSelected },
        onlineStatus = onlineStatus,
        clickable = false
      )
      Text(
        text = userInformationText(user.user, user.info, onlineStatus),
        color = colors.neutralDarkColor,
        style = typography.caption,
        overflow = TextOverflow.Ellipsis,
        maxLines = if (isSelected) 3 else 1
      )
      if (isSelected && user.relativeMatchCount > 0) {
        // This line appears only when the entry is selected and relativeMatchCount is positive, so
        // a count of zero shows no line. For example, a count of 4 fills the format argument of
        // user_opponent_played_together.
        Text(
          text = stringResource(
            R.string.user_opponent_played_together,
            user.relativeMatchCount
          ),
          color = colors.primaryDarkColor,
          fontWeight = FontWeight.Bold,
          style = typography.caption
        )
      }
    }
  )
}

/**
 * Draws a small centered label whose text and colors follow the difficulty. Both when expressions
 * have no else branch, so every difficulty value must be listed in each. A new value needs a color
 * pair and a string here. The background is applied before the padding, so the rounded 2dp fill
 * also covers the 2dp horizontal padding around the text.
 */
@Composable
internal fun GameStartDifficulty(
  difficulty: GameStartDifficulty,
  modifier: Modifier = Modifier
) {
  val colors = EloTheme.colors
  val (backgroundColor, textColor) = when (difficulty) {
    GameStartDifficulty.NewOnElo -> colors.primaryColor to colors.baseColor
    GameStartDifficulty.NewPlayer -> colors.secondaryColor to colors.baseColor
    GameStartDifficulty.Easy -> colors.neutralLightColor to colors.contentColor
    GameStartDifficulty.Hard -> colors.contentColor to colors.baseColor
  }
  Text(
    text = stringResource(
      when (difficulty) {
        GameStartDifficulty.NewOnElo -> R.string.new_user_label
        GameStartDifficulty.NewPlayer -> R.string.new_player_label
        GameStartDifficulty.Easy -> R.string.easy_label
        GameStartDifficulty.Hard -> R.string.hard_label
      }
    ),
    modifier = modifier
      .background(backgroundColor, RoundedCornerShape(2.dp))
      .padding(horizontal = 2.dp),
    style = EloTheme.typography.overline,
    color = textColor,
    textAlign = TextAlign.Center
  )
}
