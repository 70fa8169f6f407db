/*
 * Draws a game-of-the-week card: a package stripe above a background band that shows the actor's
 * ranking and a rotating info line, with an optional version tag and two icon buttons overlaid in
 * the top-right corner. A tap anywhere on the card passes the game to onClick. The star button
 * opens the GameOfTheWeek screen, and the highscores button opens Rankings with the package, actor
 * user id and challenge id. GameOfTheWeekContent sets the package text color for the band and
 * changes the info text every three seconds using buildGameInfoText.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.domain.models.ActiveMatchCount
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.ui.gamestart.ui.GameVersion
import com.obledex.app.ui.assets.R

import kotlinx.coroutines.delay
import org.koin.compose.koinInject

@Composable
fun GameOfTheWeek(
  game: GameStartGame,
  ranking: Int?,
  scoring: Scoring?,
  activeMatchCount: ActiveMatchCount?,
  actorVoted: Boolean,
  actorUserId: String,
  challengeId: String,
  modifier: Modifier = Modifier,
  withVersion: Boolean = false,
  onClick: (GameStartGame) -> Unit,
) {
  Box(modifier = modifier) {
    // Clipping comes before clickable, so the ripple follows the badge shape. The version tag and
    // the icon column are also children of this box, drawn above the stripe and band. Their
    // buttons handle their own taps.
    Box(
      modifier = Modifier
        .clip(EloShapes.badge)
        .clickable {
          onClick.invoke(game)
        }
    ) {
      Column {
        GamePackageStripe(
          game.gamePackage,
          modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 3f)
        )
        Box(modifier = Modifier.defaultMinSize(minHeight = 30.dp)) {
          // The spacer makes the band's height width × 3/32, so a 320dp-wide card gives a 30dp
          // band. defaultMinSize keeps the band at least 30dp tall on narrower cards, and
          // matchParentSize lets the background fill whatever size results.
          Spacer(modifier = Modifier.fillMaxWidth().aspectRatio(32f / 3f))
          GamePackageBackground(
            game.gamePackage, Modifier.matchParentSize()
          )
          GameOfTheWeekContent(game, ranking, activeMatchCount, scoring, modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.Center)
            .padding(vertical = 6.dp))
        }
      }
      // The tag sits on the stripe's top-left corner with only its bottom-end corner rounded. It
      // uses the package's colors, so it matches the stripe.
      if (withVersion) {
        GameVersion(
          game,
          Color(game.gamePackage.textColor),
          Color(game.gamePackage.backgroundColor),
          Modifier.align(Alignment.TopStart),
          RoundedCornerShape(bottomEnd = 6.dp)
        )
      }
      Column(modifier = Modifier.align(Alignment.TopEnd), horizontalAlignment = Alignment.End) {
        // This spacer is width × 3/20 tall, shorter than the stripe's width × 3/16. On a 320dp
        // card the buttons therefore start 48dp down, while the stripe ends at 60dp.
        Spacer(modifier = Modifier.fillMaxWidth().aspectRatio(20f / 3f))
        Row(
          modifier = Modifier.padding(end = 6.dp),
          verticalAlignment = Alignment.Top
        ) {
          // The navigation is resolved once here from Koin, and both buttons below use it.
          val navigation: EloNavigation = koinInject()
          Box {
            EloIconButton(EloTheme.colors.baseColor, onClick = {
              navigation.navigate(ScreenName.GameOfTheWeek)
            }) {
              Icon(
                painterResource(if (actorVoted) R.drawable.icon_star_filled else R.drawable.icon_star),
                null,
                modifier = Modifier.size(18.dp),
                tint = EloTheme.colors.contentColor
              )
            }
            // The dot flags that the actor has not voted yet. It goes away together with the
            // outline star once actorVoted is true.
            if (!actorVoted) {
              Spacer(
                modifier = Modifier
                  .align(Alignment.TopEnd)
                  .size(14.dp)
                  .background(EloTheme.colors.primaryColor, CircleShape)
              )
            }
          }
          EloIconButton(
            EloTheme.colors.baseColor,
            onClick = {
              navigation.navigate(
                ScreenName.Rankings, RankingsArgs(
                  game.gamePackage,
                  actorUserId,
                  challengeId
                )
              )
            },
            modifier = Modifier.padding(start = 6.dp),
          ) {
            Icon(
              painterResource(R.drawable.icon_highscores),
              contentDescription = null,
              modifier = Modifier.size(18.dp),
              tint = EloTheme.colors.contentColor
            )
          }
        }
      }
    }
  }
}

@Composable
private fun GameOfTheWeekContent(
  game: GameStartGame,
  ranking: Int?,
  activeMatchCount: ActiveMatchCount?,
  scoring: Scoring?,
  modifier: Modifier = Modifier,
) {
  CompositionLocalProvider(LocalContentColor provides Color(game.gamePackage.textColor)) {
    Box(modifier = modifier.fillMaxSize()) {
      // A null ranking shows "-". Otherwise the text is "#" followed by the ranking formatted
      // through the integer_label string resource.
      val rankingText = buildString {
        if (ranking == null)
          append("-")
        else {
          append("#")
          append(stringResource(com.obledex.app.ui.foundation.R.string.integer_label, ranking))
        }
      }
      // Longer numbers get smaller type: 1000 and up use caption, 100 to 999 use subtitle2, and
      // anything else uses subtitle1, including null.
      val rankingTextStyle = when {
        ranking != null && ranking > 999 -> EloTheme.typography.caption
        ranking != null && ranking > 99 -> EloTheme.typography.subtitle2
        else -> EloTheme.typography.subtitle1
      }
      Text(
        text = rankingText,
        modifier = Modifier
          .align(Alignment.CenterStart)
          .padding(horizontal = 12.dp),
        style = rankingTextStyle,
      )
      // Cycles through the info texts shown below
      val textSlideState = produceState(3) {
        // The loop runs until the composable leaves composition, and produceState then cancels it.
        // Each 3000ms tick raises the counter by one.
        while (true) {
          delay(3000)
          value += 1
        }
      }
      // The modulo maps the growing counter to slides 3, 0, 1, 2, 3 and so on. Starting the state
      // at 3 makes slide 3 appear first, and each change crossfades to the next slide.
      Crossfade(
        textSlideState.value % 4,
        modifier = Modifier
          .fillMaxHeight()
          .align(Alignment.Center)
          .padding(horizontal = 12.dp)
      ) {
        Box(Modifier.fillMaxHeight()) {
          // This blank two-line text reserves two overline lines of height. The box therefore
          // keeps the same size whether the slide's info text has one line or two.
          Text(
            text = " \n ",
            style = EloTheme.typography.overline
          )
          // Here it is the slide index from 0 to 3, which buildGameInfoText uses to choose which
          // piece of game, match-count or scoring info to show.
          Text(
            text = buildGameInfoText(game, activeMatchCount, scoring, it),
            modifier = Modifier.align(Alignment.Center).fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.overline
          )
        }
      }
    }
  }
}
