/*
 * Builds the information page of a daily puzzle as one lazy list, whose items depend on whether
 * the page is marked finished. A finished page shows the user's result and, while no achievement
 * exists yet, the trophies. An open page shows any league change, the trophies, a language choice,
 * the description with star thresholds, and a game preview with a manual link. A single video
 * player state is created at the page level and shared by the inline preview and its full-screen
 * dialog. A language pick updates a local radio selection at once and is also reported upward as a
 * ContentLanguageSelected event.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.VideoPlayerState
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.rememberVideoPlayerState
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameManualArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.ui.common.DailyPuzzleLeagueChangeBadge
import com.obledex.app.feature.puzzle.ui.common.DailyPuzzleJewelRewardText
import com.obledex.app.feature.puzzle.ui.common.DailyPuzzleTrophies
import com.obledex.app.feature.puzzle.ui.common.PuzzleLeagueColors
import com.obledex.app.feature.puzzle.ui.common.PuzzleListDivider
import com.obledex.app.feature.puzzle.ui.common.PuzzlePreviewData
import com.obledex.app.feature.puzzle.ui.common.PuzzlePreview
import com.obledex.app.feature.puzzle.ui.common.PuzzlePreviewVideo
import com.obledex.app.feature.puzzle.ui.common.leagueName
import com.obledex.app.feature.puzzle.ui.common.puzzleColors
import com.obledex.app.feature.puzzle.ui.common.rememberPuzzlePreviewData
import com.obledex.app.feature.puzzle.ui.finisheddailypuzzles.PuzzleAchievementReward
import com.obledex.app.feature.puzzle.ui.finisheddailypuzzles.puzzleAchievementSubline
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import com.obledex.app.feature.tournament.ui.tournament.ui.TournamentEnded

import java.util.Locale

import org.koin.compose.koinInject

@Composable
internal fun DailyPuzzleInfoPage(
  actor: User,
  puzzle: DailyPuzzle,
  progress: PuzzleProgress?,
  gamePackage: GamePackage,
  contentLanguages: List<Language>?,
  selectedContentLanguage: String?,
  page: DailyPuzzlePage.Info,
  modifier: Modifier = Modifier,
  onEvent: (DailyPuzzleViewModel.Event) -> Unit,
) {
  // Read on every recomposition and passed to both the language and info items, so display names
  // and the localization lookup use the same locale.
  val defaultLocale = Locale.getDefault()
  // Keyed by game package and video URL; the returned state's value can be null, and every later
  // read guards for that.
  val previewData = rememberPuzzlePreviewData(gamePackage, page.videoUrl)
  // The preview URL is passed in both URL slots. Autoplay is true only when preview data exists
  // and its autoplay flag is set; null data gives false.
  val videoPlayerState = rememberVideoPlayerState(
    previewData.value?.videoUrl,
    previewData.value?.videoUrl,
    previewData.value?.autoplay == true,
  )
  val colors = puzzleColors(gamePackage)
  LazyColumn(
    modifier = modifier,
    contentPadding = PaddingValues(vertical = 24.dp),
  ) {
    // The finished and open branches both use the key "trophies". Only one branch runs per
    // composition, so the key stays unique within the list.
    if (page.finished) {
      // The result header and PuzzleFinished need progress. Without it, a finished page shows only
      // the trophies, or nothing at all when an achievement is present.
      progress?.let { progress ->
        item {
          PuzzleListDivider(
            colors = colors,
            text = stringResource(R.string.daily_puzzle_info_page_your_result),
            modifier = Modifier.fillMaxWidth(),
          )
        }
        item {
          PuzzleFinished(
            page.achievement,
            puzzle,
            progress,
          )
        }
      }
      // Once an achievement exists, PuzzleFinished shows its reward instead of the trophy
      // overview.
      if (page.achievement == null) {
        item(key = "trophies") {
          DailyPuzzleTrophies(
            puzzle = puzzle,
            gamePackage = gamePackage,
            modifier = Modifier.fillMaxWidth(),
          )
        }
      }
    } else {
      // Adds at most one item, and none when there is no change or the puzzle has no league.
      dailyPuzzleLeageChange(puzzle, page.leagueChange)
      item(key = "trophies") {
        DailyPuzzleTrophies(
          puzzle = puzzle,
          gamePackage = gamePackage,
          modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 20.dp),
        )
      }
      // A null language list omits the whole section. A non-null list goes straight to
      // PuzzleLanguages.
      contentLanguages?.let { languages ->
        item(
          key = "language",
          contentType = "language",
        ) {
          PuzzleLanguages(
            colors = colors,
            contentLanguages = languages,
            locale = defaultLocale,
            selectedContentLanguage = selectedContentLanguage,
            onContentLanguageSelected = {
              onEvent.invoke(DailyPuzzleViewModel.Event.ContentLanguageSelected(it))
            },
          )
        }
      }
      item(
        key = "info",
        contentType = "info",
      ) {
        InfoItem(
          colors = colors,
          puzzle = puzzle,
          locale = defaultLocale,
        )
      }
      // Whether the video preview appears depends on the page's video URL, not on whether preview
      // data has arrived; the preview receives the possibly null data as is.
      item(
        key = "game_info",
        contentType = "game_info",
      ) {
        GameInfo(
          puzzle = puzzle,
          colors = colors,
          gamePackage = gamePackage,
          videoPlayerState = videoPlayerState,
          previewState = previewData,
          showVideo = page.videoUrl != null,
        )
      }
    }
  }
}

/**
 * Adds a "league_change" row to the list: a badge plus a promotion label, or a badge plus a
 * relegation sentence naming both leagues.
 */
fun LazyListScope.dailyPuzzleLeageChange(
  puzzle: DailyPuzzle,
  change: DailyPuzzleLeague.Change?,
) {
  val league = puzzle.league
  // Shadows the parameter with a non-null value, so the item lambdas below can use it without null
  // checks.
  val change = change ?: return
  league ?: return

  // Any change that is not a Promotion is rendered as a relegation and reads change.next. For
  // example, a non-promotion change would produce text built from the current league's name and
  // the next league's name.
  if (change is DailyPuzzleLeague.Change.Promotion) {
    item(key = "league_change", contentType = "league_change") {
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .padding(horizontal = 30.dp)
          .padding(bottom = 20.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        DailyPuzzleLeagueChangeBadge(
          league = league,
          change = change,
        )
        Text(
          text = stringResource(R.string.daily_puzzle_league_promotion),
          modifier = Modifier.padding(start = 15.dp),
          style = EloTheme.typography.button,
        )
      }
    }
  } else {
    // Read while building the list rather than during item composition, so the item lambda
    // captures the target league directly.
    val next = change.next
    item(key = "league_change", contentType = "league_change") {
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .padding(horizontal = 30.dp)
          .padding(bottom = 20.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        DailyPuzzleLeagueChangeBadge(
          league = league,
          change = change,
        )
        Text(
          text = stringResource(
            R.string.daily_puzzle_league_relegation,
            leagueName(league),
            leagueName(next),
          ),
          modifier = Modifier.padding(start = 15.dp),
          style = EloTheme.typography.caption,
        )
      }
    }
  }
}

/**
 * Shows a waiting message and the tournament-ended illustration while no achievement exists. Once
 * one does, it shows the reward image, any jewel reward and a headline chosen by trophy and days
 * played, plus the achievement subline, and a top-points line only when a trophy was won.
 */
@Composable
fun PuzzleFinished(
  achievement: PuzzleTrophyAchievement?,
  puzzle: DailyPuzzle,
  progress: PuzzleProgress?,
) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(vertical = 20.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    if (achievement == null) {
      Text(
        text = stringResource(R.string.daily_puzzle_info_page_waiting_for_achievement),
        modifier = Modifier
          .fillMaxWidth()
          .padding(horizontal = 24.dp),
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.body2,
      )
      // The aspect ratio of 1 makes the illustration a square as wide as the column.
      TournamentEnded(
        Modifier
          .fillMaxWidth()
          .aspectRatio(1f),
      )
    } else {
      PuzzleAchievementReward(
        achievement = achievement,
        modifier = Modifier.size(130.dp),
      )
      // The lookup uses the achievement's trophy, which can be null. A missing entry becomes 0,
      // and 0 or less hides the jewel text.
      val jewels = puzzle.jewelsReward[achievement.trophy] ?: 0
      if (jewels > 0) {
        DailyPuzzleJewelRewardText(
          jewelReward = jewels,
          modifier = Modifier.padding(top = 12.dp),
        )
      }
      Text(
        text = stringResource(
          when {
            // A missing progress counts as 0 days. For example, no trophy with 0.3 days played
            // gives the no-trophy text, no trophy with 0.5 or more days gives "so close", and any
            // trophy gives the congratulation text.
            achievement.trophy == null && (progress?.daysPlayed(puzzle)
              ?: 0f) < 0.5f -> R.string.tournament_finished_no_trophy

            achievement.trophy == null -> R.string.tournament_finished_so_close
            else -> R.string.tournament_finished_congratulation
          },
        ),
        modifier = Modifier
          .fillMaxWidth()
          .padding(top = 24.dp)
          .padding(horizontal = 24.dp),
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.subtitle1,
      )
      Text(
        text = puzzleAchievementSubline(achievement),
        modifier = Modifier
          .fillMaxWidth()
          .padding(horizontal = 24.dp),
        color = EloTheme.colors.neutralDarkColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.caption,
      )
      // Only trophy holders get this extra line; the "so close" and no-trophy cases end with the
      // subline.
      if (achievement.trophy != null) {
        Text(
          text = stringResource(R.string.tournament_finished_entered_top_points),
          modifier = Modifier
            .fillMaxWidth()
            .padding(top = 15.dp)
            .padding(horizontal = 24.dp),
          color = EloTheme.colors.contentColor,
          textAlign = TextAlign.Center,
          style = EloTheme.typography.body2,
        )
      }
    }
  }
}

/**
 * Shows a header pluralized by the number of languages. Exactly one language gets a flag and a
 * single sentence. Any other count gets a sentence listing all languages plus one radio row per
 * language, and a pick calls onContentLanguageSelected with the language code.
 */
@Composable
fun PuzzleLanguages(
  colors: PuzzleLeagueColors.Colors,
  contentLanguages: List<Language>,
  locale: Locale,
  selectedContentLanguage: String? = null,
  onContentLanguageSelected: (String) -> Unit = {},
) {
  Column(
    modifier = Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    PuzzleListDivider(
      colors = colors,
      text = quantityStringResource(
        R.plurals.daily_puzzle_info_page_game_language,
        contentLanguages.size,
      ),
      modifier = Modifier.fillMaxWidth(),
    )
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 15.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The else branch handles every size other than 1.
      if (contentLanguages.size == 1) {
        val language = contentLanguages.first()
        LanguageFlag(
          language,
          Modifier
            .padding(start = 40.dp)
            .size(24.dp),
        )
        Text(
          modifier = Modifier.padding(start = 10.dp, end = 40.dp),
          text = stringResource(
            R.string.daily_puzzle_info_page_game_language_info,
            contentLanguages.first().locale.getDisplayLanguage(locale),
          ),
          color = EloTheme.colors.contentColor,
          style = EloTheme.typography.body2,
        )
      } else {
        Column(
          modifier = Modifier,
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
        ) {
          // All but the last name are joined with ", ", then the localized last separator is added
          // before the final name. For example, English, French and German would read as "English,
          // French <separator> German".
          Text(
            text = stringResource(
              R.string.daily_puzzle_info_page_game_languages_info,
              "${
                contentLanguages.subList(
                  0,
                  contentLanguages.size - 1,
                ).joinToString { it.locale.getDisplayLanguage(locale) }
              } ${stringResource(R.string.daily_puzzle_info_page_game_languages_info_last_separator)} ${contentLanguages.last().locale.getDisplayLanguage(locale)}",
            ),
            modifier = Modifier.padding(horizontal = 40.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2,
          )
          // Remembered without keys, so only the first composition's selectedContentLanguage seeds
          // it. Later changes to the parameter do not reset it, and the radio selection is updated
          // locally without waiting for the parent.
          val currentSelectedLanguage = remember { mutableStateOf(selectedContentLanguage) }
          contentLanguages.forEach {
            // A tap on the row and a tap on the radio button run the same two steps: set the local
            // selection, then notify the caller.
            Row(
              modifier = Modifier
                .fillMaxWidth()
                .clickable {
                  currentSelectedLanguage.value = it.code
                  onContentLanguageSelected(it.code)
                },
              horizontalArrangement = Arrangement.Center,
              verticalAlignment = Alignment.CenterVertically,
            ) {
              // Row labels use the language's own displayLanguage, while the sentence above
              // formats names through the given locale.
              Text(
                modifier = Modifier.width(150.dp),
                text = it.displayLanguage,
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.body2,
              )
              RadioButton(
                selected = it.code == currentSelectedLanguage.value,
                onClick = {
                  currentSelectedLanguage.value = it.code
                  onContentLanguageSelected(it.code)
                },
                colors = RadioButtonDefaults.colors(
                  EloTheme.colors.contentColor,
                  EloTheme.colors.contentColor,
                ),
              )
            }
          }
        }
      }
    }
  }
}

/**
 * Shows a section header, the puzzle description in the locale's language and optionally the star
 * thresholds and a manual button. By default, stars are shown and the manual button is hidden; the
 * page uses these defaults and offers the manual link through GameInfo instead.
 */
@Composable
fun InfoItem(
  colors: PuzzleLeagueColors.Colors,
  puzzle: DailyPuzzle,
  locale: Locale,
  showStars: Boolean = true,
  showManual: Boolean = false,
) {
  Column(
    modifier = Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    PuzzleListDivider(
      colors = colors,
      text = stringResource(R.string.daily_puzzle_info_page_play_each_day),
      modifier = Modifier.fillMaxWidth(),
    )
    // Text returns Unit, so let yields a non-null value whenever a description exists. The spacer
    // appears only when the localization or its description is null.
    puzzle.localization(locale.language)?.description?.let {
      Text(
        text = it,
        modifier = Modifier
          .fillMaxWidth()
          .padding(horizontal = 24.dp, vertical = 12.dp),
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.body2,
      )
    } ?: Spacer(modifier = Modifier.height(24.dp))
    if (showStars) {
      DailyPuzzleStars(
        puzzle = puzzle,
        modifier = Modifier.fillMaxWidth(),
      )
    }
    if (showManual) {
      // Resolved only when the manual button is shown, inside the composition of this branch.
      val navigation = koinInject<EloNavigation>()
      EloTextButton(
        onClick = {
          navigation.navigate(
            ScreenName.GameManual,
            GameManualArgs(puzzle.gameId, "puzzle"),
          )
        },
        text = stringResource(R.string.daily_puzzle_info_page_game_manual),
        color = EloTheme.colors.secondaryColor,
      )
      Spacer(modifier = Modifier.height(12.dp))
    }
  }
}

/**
 * Shows a game-info header and, when asked, a square video preview that opens a full-screen
 * dialog. A game manual button always follows.
 */
@Composable
private fun GameInfo(
  puzzle: DailyPuzzle,
  colors: PuzzleLeagueColors.Colors,
  gamePackage: GamePackage,
  videoPlayerState: VideoPlayerState,
  previewState: MutableState<PuzzlePreviewData?>,
  showVideo: Boolean,
) {
  val navigation = koinInject<EloNavigation>()

  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(top = 30.dp, bottom = 30.dp),
    verticalArrangement = Arrangement.spacedBy(10.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    PuzzleListDivider(
      colors = colors,
      text = stringResource(R.string.daily_puzzle_game_info_divider),
      modifier = Modifier
        .fillMaxWidth()
        .padding(bottom = 12.dp),
    )
    if (showVideo) {
      // showDialog returns a state whose value controls visibility. Dismissing it clears that flag
      // and stops playback by turning off playWhenReady, since the dialog and the inline preview
      // drive the same player state.
      val showVideoDialog = showDialog(
        onDismissRequest = {
          it.value = false
          videoPlayerState.playWhenReady = false
        },
      ) {
        Box(
          modifier = Modifier.fillMaxSize(),
        ) {
          // Uses the current preview data, which may still be null, together with the shared
          // player state.
          PuzzlePreviewVideo(
            gamePackage,
            videoPlayerState,
            previewState.value,
            Modifier
              .align(Alignment.Center)
              .fillMaxWidth()
              .aspectRatio(1f)
              .clip(RoundedCornerShape(12.dp)),
          )
        }
      }
      PuzzlePreview(
        gamePackage = gamePackage,
        state = videoPlayerState,
        previewData = previewState.value,
        modifier = Modifier
          .size(224.dp)
          .clip(RoundedCornerShape(12.dp))
          .clickableNoIndication {
            // Only opens the dialog; playback inside it is left to PuzzlePreviewVideo and the
            // shared state.
            showVideoDialog.value = true
          },
      )
    }
    // Both this button and the one in InfoItem open the manual for the puzzle's game, with the
    // same "puzzle" argument.
    EloTextButton(
      onClick = {
        navigation.navigate(
          ScreenName.GameManual,
          GameManualArgs(puzzle.gameId, "puzzle"),
        )
      },
      text = stringResource(R.string.daily_puzzle_info_page_game_manual),
      color = EloTheme.colors.secondaryColor,
    )
  }
}

/**
 * Lays out one star column per entry in puzzle.stars, in list order and centered 28dp apart. Each
 * column shows the threshold that topPointsLimit returns for that star, in the puzzle's points
 * unit.
 */
@Composable
private fun DailyPuzzleStars(
  puzzle: DailyPuzzle,
  modifier: Modifier = Modifier,
) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(28.dp, Alignment.CenterHorizontally),
    verticalAlignment = Alignment.Top,
  ) {
    puzzle.stars.forEach { star ->
      DailyPuzzleStarInfo(
        star = star,
        points = puzzle.topPointsLimit(star),
        unit = puzzle.pointsUnit,
      )
    }
  }
}

/**
 * Draws the star image over a two-line label: the threshold number, then its unit in bold overline
 * style. The label is colored per star by DailyPuzzleStarColors.
 */
@Composable
private fun DailyPuzzleStarInfo(
  star: DailyPuzzleStar,
  points: Int,
  unit: PointsUnit,
  modifier: Modifier = Modifier,
) {
  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    EloImage(
      data = TournamentUris.star(star),
      modifier = Modifier.size(48.dp),
    )
    Text(
      text = buildAnnotatedString {
        // The number is formatted through the shared integer label resource, not Kotlin's
        // toString.
        append(
          stringResource(com.obledex.app.ui.foundation.R.string.integer_label, points),
        )
        // Puts the unit word on its own line beneath the number.
        appendLine()
        withStyle(EloTheme.typography.overlineBold.toSpanStyle()) {
          // The plural form follows the points value, so 1 attempt and 3 attempts pick different
          // forms. Any unit besides the three listed falls back to the points plural.
          when (unit) {
            PointsUnit.Attempts -> append(
              quantityStringResource(R.plurals.daily_puzzle_actor_progress_attempts, points),
            )

            PointsUnit.Turns -> append(
              quantityStringResource(R.plurals.daily_puzzle_actor_progress_turns, points),
            )

            PointsUnit.Seconds -> append(
              quantityStringResource(R.plurals.daily_puzzle_actor_progress_seconds, points),
            )

            else -> append(
              quantityStringResource(R.plurals.daily_puzzle_actor_progress_points, points),
            )
          }
        }
      },
      color = DailyPuzzleStarColors.textColor(star),
      textAlign = TextAlign.Center,
      style = EloTheme.typography.button,
    )
  }
}
