/*
 * Renders one selectable pool-match opponent card: an avatar, a username row, an info caption and,
 * when selected, a line counting past matches, plus a corner badge and an action button.
 * PoolMatchOpponent works out the opponent's online status once and passes it to both the card
 * body and PoolMatchPlayerLiveBadge, so the two always agree. A button tap goes through a wrapper
 * that may stop a non-premium start and hand it to a language-mismatch state first. A match that
 * is no longer valid dims the avatar, drops the button and swaps the captions for "taken" texts.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.showUserProfileClickable
import com.obledex.app.compose.ui.userInformationText
import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.android.utils.format
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.ui.common.rememberMatchNotMyLanguage
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The onPlayWith argument is true only when the match needs premium. The card passes it through
 * unchanged, except for non-premium starts on a match whose content language the actor does not
 * speak.
 */
@Composable
fun PoolMatchOpponent(
  actor: User,
  gamePackage: GamePackage,
  poolMatch: GameStartPlayer.PoolMatch,
  selected: Boolean,
  onSelectedChange: (Boolean) -> Unit,
  modifier: Modifier = Modifier,
  spinning: Boolean = false,
  selectedColor: Color = EloTheme.colors.primaryLightColor,
  onPlayWith: (Boolean) -> Unit = {}
) {
  val isValid = poolMatch.isValid

  val typography = EloTheme.typography
  val colors = EloTheme.colors

  // The composition-local status map wins. The fallback is the match's own opponentIsOnline flag,
  // stamped with the current time so the badge's elapsed duration is about zero. The result is
  // null when the map has no entry and the flag is false or null.
  val onlineStatus =
    LocalOnlineStatus.current[poolMatch.userId] ?: if (poolMatch.poolMatch.opponentIsOnline == true) OnlineStatus.Online(EloClock.currentTimeMillis()) else null

  val notMyLanguage =
    remember(poolMatch, actor) {
      // A null contentLanguage never counts as a mismatch. For example, contentLanguage "de" with
      // actor languages [en] gives true.
      poolMatch.poolMatch.contentLanguage?.let { !actor.languages.contains(it) } ?: false
    }

  // Only acceptance forwards a start, always as a non-premium onPlayWith(false). Declining does
  // nothing.
  val notMyLanguageState =
    rememberMatchNotMyLanguage(gamePackage) { isAccepted ->
      if (isAccepted) {
        onPlayWith(false)
      }
    }

  Box(modifier, contentAlignment = Alignment.TopStart) {
    DefaultGameProfileItem(
      Modifier,
      selected,
      onSelectedChange,
      {
        // Invalid matches get no action button at all.
        if (isValid) {
          // The wrapper is remembered against its three inputs, so its identity stays stable
          // across recompositions until one of them changes.
          val onPlayWith2 =
            remember(notMyLanguage, notMyLanguageState, onPlayWith) {
              { start: Boolean ->
                if (!start) {
                  // Instead of starting directly, this sets the language state; its acceptance
                  // callback above then calls onPlayWith(false).
                  if (notMyLanguage) {
                    notMyLanguageState.value = true
                  } else {
                    onPlayWith(false)
                  }
                } else {
                  // Premium starts skip the language check entirely.
                  onPlayWith(start)
                }
              }
            }

          PoolMatchActionButton(poolMatch, onPlayWith2, colors, typography, spinning)
        }
      },
      { selected, size ->
        Avatar(
          poolMatch.user.avatarURL,
          if (selected) poolMatch.info.title else null,
          modifier = Modifier
            .size(size)
            .showUserProfileClickable(poolMatch.user.userId, false).alpha(if (isValid) 1f else .5f)
        )
      },
      null
    ) { selected ->
      poolMatch.difficulty?.let { difficulty ->
        GameStartDifficulty(difficulty, Modifier)
      }

      // The title goes here only when the card is not selected; when it is selected, the avatar
      // shows the title instead. Either way the title appears in exactly one place.
      UsernameRow(
        poolMatch.user,
        Modifier,
        if (selected) null else poolMatch.info.title,
        onlineStatus,
        false
      )

      // Invalid matches replace the user details with a fixed already-matched sentence.
      val info =
        if (isValid) {
          userInformationText(
            poolMatch.user,
            poolMatch.info,
            onlineStatus
          )
        } else {
          buildAnnotatedString {
            append(stringResource(R.string.pool_match_opponent_already_matched))
          }
        }

      // Selected cards allow three caption lines, collapsed cards one; extra text is cut with an
      // ellipsis.
      Text(
        info,
        color = if (isValid) colors.neutralDarkColor else colors.neutralColor,
        style = typography.caption,
        maxLines = if (selected) 3 else 1,
        overflow = TextOverflow.Ellipsis
      )

      if (selected) {
        // The counts are checked in priority order: games played together first, then total games,
        // else a first-match text. For example, relative 0 and absolute 12 gives the played-total
        // string with 12.
        val title =
          when {
            poolMatch.relativeMatchCount > 0 ->
              stringResource(
                R.string.user_opponent_played_together,
                poolMatch.relativeMatchCount
              )

            poolMatch.absoluteMatchCount > 0 ->
              stringResource(
                R.string.user_opponent_played_total,
                poolMatch.absoluteMatchCount
              )

            else ->
              stringResource(R.string.pool_match_opponent_first_match)
          }

        Text(
          title,
          color = colors.primaryDarkColor,
          style = typography.caption,
          fontWeight = FontWeight.Bold
        )
      }
    }

    // The badge is drawn last in the Box, so it sits above the card at the top end.
    PoolMatchPlayerLiveBadge(onlineStatus, poolMatch, typography, colors)
  }
}

@Composable
private fun BoxScope.PoolMatchPlayerLiveBadge(
  onlineStatus: OnlineStatus?,
  poolMatch: GameStartPlayer.PoolMatch,
  typography: EloTypography,
  colors: EloColors
) {
  // The match's own flag still marks the opponent online even when the local map holds a
  // non-online status.
  val isOnline =
    onlineStatus is OnlineStatus.Online || poolMatch.poolMatch.opponentIsOnline == true
  val now = EloClock.currentTimeMillis()
  // The timestamp falls back from the status time, to last activity, to last login. With none of
  // these, 0L makes the duration equal the current time in millis, so no elapsed label is shown.
  val timestamp =
    onlineStatus?.timestamp
      ?: poolMatch.poolMatch.creatorUser.lastActivityDate?.time
      ?: poolMatch.poolMatch.creatorUser.lastLoginDate?.time
      ?: 0L

  val duration = now - timestamp

  // The label follows the order taken, then online, then elapsed time. For example, a duration of
  // 1_500_000 ms is formatted as 25 minutes in short form; 3_600_000 ms or more yields null.
  val liveLabel =
    when {
      !poolMatch.isValid ->
        stringResource(R.string.pool_match_opponent_taken)

      isOnline ->
        stringResource(R.string.pool_match_opponent_is_online)

      else ->
        // Only show the elapsed time for the last hour
        if (duration < 3_600_000L) {
          duration.toDuration(DurationUnit.MILLISECONDS).format(
            LocalContext.current,
            resolution = TimeResolution.Minutes,
            short = true
          )
        } else {
          null
        }
    }

  // The colours follow the same order as the label, so the background always matches the shown
  // state.
  val liveColor =
    when {
      !poolMatch.isValid ->
        colors.warningColor2

      isOnline ->
        colors.onlineColor

      else ->
        colors.warningColor
    }

  // Text is drawn in the base colour on the taken and online backgrounds, and in the content
  // colour on the warning background.
  val onLiveColor =
    when {
      !poolMatch.isValid ->
        colors.baseColor

      isOnline ->
        colors.baseColor

      else ->
        colors.contentColor
    }

  // A null label, meaning an offline opponent idle for an hour or more, removes the badge
  // completely.
  if (liveLabel != null) {
    Text(
      liveLabel,
      modifier =
        Modifier
          .align(Alignment.TopEnd)
          .background(liveColor, BadgeShape)
          .border(3.dp, colors.baseColor, BadgeShape)
          .padding(horizontal = 6.dp, vertical = 4.dp),
      style = typography.overline,
      textAlign = TextAlign.Center,
      color = onLiveColor
    )
  }
}

@Composable
private fun PoolMatchActionButton(
  match: GameStartPlayer.PoolMatch,
  onPlayWith: (Boolean) -> Unit,
  colors: EloColors,
  typography: EloTypography,
  isRollingContent: Boolean = false,
) {
  val reward =
    match.reward

  // Anything that is not directly startable is treated as needing a ticket
  val isTicketNeeded =
    (match.startable as? MatchStartable.True)?.isTicketNeeded == true || match.startable !is MatchStartable.True

  Box(
    Modifier
      .fillMaxWidth()
      .padding(horizontal = 24.dp), contentAlignment = Alignment.TopStart
  ) {
    EloButton(
      {
        // Only IsPremiumNeeded sends true. Every other startable sends false, which
        // PoolMatchOpponent then routes through the language check.
        onPlayWith(match.startable is MatchStartable.IsPremiumNeeded)
      },
      modifier = Modifier.fillMaxWidth().align(Alignment.Center),
      isSpinning = isRollingContent,
      contentPadding = PaddingValues(horizontal = 7.dp)
    ) {
      // The button content follows a priority: reward text first, then the ticket layout, else a
      // plain challenge or join label chosen by isReversedPoolMatch.
      if (reward != null) {
        ButtonContentIsRewardEarned(match.isReversedPoolMatch, reward)
      } else if (isTicketNeeded) {
        ButtonContentIsTicketNeeded(colors, typography)
      } else {
        Text(
          stringResource(
            if (match.isReversedPoolMatch) {
              R.string.pool_match_opponent_challenge
            } else {
              R.string.pool_match_opponent_join
            }
          ),
          Modifier.padding(horizontal = 5.dp),
          textAlign = TextAlign.Center
        )
      }
    }

    // The reward badge hangs past the button's top-right corner, 8dp right and 10dp up.
    if (reward != null) {
      Row(
        Modifier
          .align(Alignment.TopEnd)
          .offset(x = 8.dp, (-10).dp)
          .background(
            if (reward.asset == Asset.Ticket) {
              colors.premiumGradient
            } else {
              colors.primarySecondaryGradient
            },
            BadgeShape
          ).border(2.dp, colors.baseColor, BadgeShape)
          .padding(horizontal = 6.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
      ) {
        Text(
          "+${stringResource(R.string.integer_label, reward.count)}",
          color = if (reward.asset == Asset.Ticket) Color.White else colors.baseColor,
          style = typography.overlineBold,
          textAlign = TextAlign.Center
        )

        // The gem icon is added only for Jewel rewards.
        if (reward.asset == Asset.Jewel) {
          Image(
            painterResource(R.drawable.icon_gem),
            contentDescription = null,
            modifier = Modifier.padding(start = 4.dp).size(14.dp)
          )
        }
      }
    }
  }
}

@Composable
private fun ButtonContentIsRewardEarned(
  hasReverse: Boolean,
  reward: PoolMatchReward
) {
  // Any asset other than Jewel falls to the ticket plurals. The reversed flag picks the reversed
  // wording, and reward.count is passed as the quantity.
  Text(
    quantityStringResource(
      if (reward.asset == Asset.Jewel) {
        if (hasReverse) {
          R.plurals.pool_match_opponent_join_and_earn_jewel_reversed
        } else {
          R.plurals.pool_match_opponent_join_and_earn_jewel
        }
      } else {
        if (hasReverse) {
          R.plurals.pool_match_opponent_join_and_earn_ticket_reversed
        } else {
          R.plurals.pool_match_opponent_join_and_earn_ticket
        }
      },
      reward.count
    ),
    modifier = Modifier.fillMaxWidth().padding(horizontal = 5.dp),
    textAlign = TextAlign.Center
  )
}

@Composable
private fun RowScope.ButtonContentIsTicketNeeded(
  colors: EloColors,
  typography: EloTypography
) {
  // Equal weights on both sides keep the join label centred, while the right slot pushes the
  // ticket chip to its end.
  Spacer(Modifier.weight(1f))
  Text(stringResource(R.string.pool_match_opponent_join), modifier = Modifier.padding(horizontal = 5.dp))
  Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
    Row(
      modifier =
        Modifier
          .align(Alignment.CenterEnd)
          .background(colors.baseColor, TitleShape)
          .height(26.dp)
          .padding(horizontal = 10.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // The ticket cost is always shown as one.
      Text("1", color = colors.contentColor)

      Text(
        stringResource(R.string.pool_match_opponent_ticket),
        modifier =
          Modifier
            .padding(start = 2.dp)
            .background(
              colors.premiumGradient,
              BadgeShape
            ).padding(horizontal = 4.dp, vertical = 2.dp),
        color = colors.baseColor,
        fontSize = 9.sp,
        style = typography.overlineBold,
        textAlign = TextAlign.Center
      )
    }
  }
}

/**
 * This shape is shared by the live badge, the reward badge and the ticket label.
 */
val BadgeShape = RoundedCornerShape(6.dp)
