/*
 * Draws one row comparing two win shares: a fixed-width pill on each side with a percentage, and
 * between them an animated bar that takes the rest of the width. Wins over wins plus losses from
 * the statistic gives the share. It is flipped to its complement when actor and user are different
 * accounts. That same flag decides whether the right pill shows the actor's avatar and which text
 * labels sit under each pill.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.effects.WltAnimation
import com.obledex.app.compose.ui.username
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringStatistic
import com.obledex.app.ui.foundation.R
import kotlin.math.roundToInt

/**
 * Because actor defaults to user, callers that omit it get the same-account layout, with no avatar
 * in the right pill.
 */
@Composable
fun ComparisonStatistic(
  user:       User,
  statistic:  ScoringStatistic,
  modifier:   Modifier  = Modifier,
  actor:      User      = user
) {

  // Compared by userId, not by object identity. This single flag flips the rate, the left and
  // right captions and the right avatar.
  val isActorAuth = actor.userId == user.userId
  val totalMatches = statistic.wins + statistic.losses
  // Without any decided match both sides are shown at 50%
  val percentage = if (totalMatches == 0) 0.5f else statistic.wins.toFloat() / totalMatches.toFloat()
  // Worked example: 3 wins and 1 loss give 0.75. If actor equals user, the rate stays 0.75 and the
  // left pill reads 75%. Otherwise the rate is 0.25 and the left pill reads 25%.
  val differenceRate = if(!isActorAuth) 1.0f - percentage else percentage
  // Used both as the multiplier that turns the rate into a whole percent and as the width in dp of
  // each side column and pill.
  val scale = 100F
  val size: Dp = 34.dp
  // Rounded once here, and the right pill shows 100 minus this value, so the two labels always add
  // up to 100. For example, a rate of 0.333 gives 33 and 67.
  val scaleUser = (differenceRate * scale).roundToInt()

  Row(
    modifier.padding(horizontal = 20.dp, vertical = 15.dp),
    verticalAlignment = Alignment.Top,
    horizontalArrangement = Arrangement.Start
  ) {

    Column(
      Modifier.width(scale.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {

      Box(
        Modifier
          .size(scale.dp, size)
          .background(color = EloTheme.colors.secondaryLightColor, TitleShape)
      ) {

        UserAvatar(
          user,
          Modifier
            .size(size)
            .align(Alignment.CenterStart),
          false
        )

        Text(
          text = stringResource(id = R.string.integer_label, scaleUser) + "%",
          style = EloTheme.typography.button,
          modifier = Modifier
            .align(Alignment.Center)
            .padding(start = 12.dp),
          textAlign = TextAlign.Center
        )
      }

      // When actor and user are the same account, the left caption uses the default_username_you
      // resource instead of the user's name. It is cut to one line with an ellipsis.
      Text(
        text = if(!isActorAuth) username(user) else stringResource(id = R.string.default_username_you),
        style = EloTheme.typography.overline,
        color = EloTheme.colors.neutralDarkColor,
        modifier = Modifier.padding(top = 2.dp),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
      )
    }

    // weight(1F) gives the bar whatever width the two 100 dp side columns leave free.
    Column(
      Modifier.weight(1F),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {

      // The bar gets the same differenceRate as the left label, and its two colours match the left
      // and right pill backgrounds.
      WltAnimation(
        EloTheme.colors.secondaryLightColor,
        EloTheme.colors.primaryLightColor,
        differenceRate,
        Modifier
          .fillMaxWidth()
          .padding(
            horizontal = 0.dp,
            vertical = 5.dp
          )
          .height(24.dp),
        backgroundRadius = 17.dp,
        backgroundPathColor = EloTheme.colors.contentColor.copy(alpha = 0.8F)
      )

      Text(
        text = stringResource(id = com.obledex.app.feature.user.R.string.user_profile_comparison_statistic_versus),
        style = EloTheme.typography.overline,
        color = EloTheme.colors.neutralDarkColor,
        modifier = Modifier.padding(top = 2.dp)
      )

    }

    Column(
      Modifier.width(scale.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {

      Box(
        Modifier
          .size(scale.dp, size)
          .background(color = EloTheme.colors.primaryLightColor, TitleShape)
      ) {

        // The actor's avatar appears only when actor and user differ. For the same account, the
        // right pill holds only the percentage.
        if (!isActorAuth) {
          Avatar(
            actor.avatarURL,
            Modifier
              .size(size)
              .align(Alignment.CenterEnd)
          )
        }

        Text(
          text = stringResource(id = R.string.integer_label, 100 - scaleUser) + "%",
          style = EloTheme.typography.button,
          modifier = Modifier
            .align(Alignment.Center)
            .padding(end = 12.dp),
          textAlign = TextAlign.Center
        )
      }

      // The right caption mirrors the left one: the all-users resource for the same account,
      // otherwise default_username_you.
      Text(
        text = stringResource(id = if(isActorAuth) com.obledex.app.feature.user.R.string.actor_profile_all_users else R.string.default_username_you),
        style = EloTheme.typography.overline,
        color = EloTheme.colors.neutralDarkColor,
        modifier = Modifier.padding(top = 2.dp),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
      )
    }

  }


}
