/*
 * Renders a favorite-game card: a colored stripe on top, a body with the player's ranking on the
 * left and a rotating block of game statistics on the right, plus an optional version badge.
 * FavoriteGame owns the layout and a produceState counter that ticks every five seconds. The
 * counter, reduced modulo 3, is handed through Crossfade to buildGameInfoText, which turns the
 * index into two lines of localized text built from scoring, activeMatchCount and the game's
 * package settings. A tap reports the game through onClick, and a long press navigates to
 * favorite-slot selection for this card's index.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.ActiveMatchCount
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.ui.gamestart.ui.GameVersion
import com.obledex.app.feature.gamestart.ui.gamestart.ui.gameOfTheWeekAvailabilityText
import com.obledex.app.ui.foundation.R as FoundationR
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Width-to-height ratio passed to aspectRatio, so the card's height follows whatever width the
 * parent gives it.
 */
const val FavoriteGameAspectRatio = 2.050633f

val FavoriteGameShape: RoundedCornerShape = EloShapes.badge

@Composable
fun FavoriteGame(
    index: Int,
    game: GameStartGame,
    ranking: Int?,
    scoring: Scoring?,
    activeMatchCount: ActiveMatchCount?,
    modifier: Modifier = Modifier,
    withVersion: Boolean = false,
    onClick: (GameStartGame) -> Unit
) {
    // The package text color is used both as the body's content color and as the version badge's
    // text color.
    val textColor = Color(game.gamePackage.textColor)
    val navigation = LocalNavigator.current
    Box(modifier = modifier) {
        // clip comes before combinedClickable, so the touch area and ripple stay inside the
        // rounded shape.
        Box(
            modifier = Modifier
                .aspectRatio(FavoriteGameAspectRatio)
                .clip(FavoriteGameShape)
                .combinedClickable(
                    onLongClick = {
                        navigation.navigate(
                            ScreenName.GameStart,
                            GameStartArgs.SelectFavoriteGame(index)
                        )
                    },
                    onClick = { onClick(game) }
                )
        ) {
            Column {
                GamePackageStripe(
                    game.gamePackage,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.41860464f)
                )
                Box(modifier = Modifier.weight(1f)) {
                    GamePackageBackground(game.gamePackage, modifier = Modifier.fillMaxSize())
                    CompositionLocalProvider(LocalContentColor provides textColor) {
                        Row(
                            modifier = Modifier
                                .padding(start = 12.dp, end = 12.dp)
                                .fillMaxSize(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // With a ranking of 7 this gives "#" followed by the integer_label
                            // rendering of 7; a null ranking shows "-".
                            val s = buildString {
                                ranking?.let {
                                    append("#")
                                    append(stringResource(FoundationR.string.integer_label, it))
                                } ?: run {
                                    append("-")
                                }
                            }
                            // The text gets smaller as the ranking needs more digits: null or up
                            // to 99 uses subtitle1, 100 to 999 uses subtitle2, and 1000 or more
                            // uses caption.
                            val style = when {
                                ranking == null || ranking <= 99 -> EloTheme.typography.subtitle1
                                ranking <= 999 -> EloTheme.typography.subtitle2
                                else -> EloTheme.typography.caption
                            }
                            Text(s, style = style)
                            // Advances every five seconds so the info text rotates.
                            val infoState by produceState(0) {
                                while (isActive) {
                                    delay(5.seconds)
                                    value += 1
                                }
                            }
                            // The modulo turns the ever-growing counter into 0, 1, 2, 0 and so on;
                            // for example, after 10 seconds the value is 2 and the active-match
                            // lines show. The weight lets the info text take all the row width
                            // left after the ranking.
                            Crossfade(infoState % 3, modifier = Modifier.weight(1f)) { info ->
                                val s = buildGameInfoText(game, activeMatchCount, scoring, info)
                                Text(
                                    s,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.End,
                                    style = EloTheme.typography.overline
                                )
                            }
                        }
                    }
                }
            }
            // The badge is declared after the Column, so it draws on top of the stripe in the
            // top-left corner, with only its bottom-end corner rounded.
            if (withVersion) {
                GameVersion(
                    game,
                    textColor,
                    Color(game.gamePackage.backgroundColor),
                    Modifier.align(Alignment.TopStart),
                    RoundedCornerShape(bottomEnd = 6.dp)
                )
            }
        }
    }
}

/**
 * Maps an info index to two lines of text: 1 gives points and win percentage, 2 gives active
 * players and matches, 3 gives game-of-the-week availability, and any other value gives times
 * played and won.
 */
@Composable
fun buildGameInfoText(
    game: GameStartGame,
    activeMatchCount: ActiveMatchCount?,
    scoring: Scoring?,
    info: Int
): AnnotatedString =
    buildAnnotatedString {
        // A null scoring counts as a total of 0; a negative total is treated as "no data" and
        // selects the "none" texts.
        val total = scoring?.total ?: 0
        when (info) {
            1 -> {
                // A package without ranking settings falls back to Elo, which picks both the Elo
                // wording and the key looked up in scores.
                val scoringType = game.gamePackage.ranking?.scoringType ?: ScoringType.Elo
                val isElo = scoringType == ScoringType.Elo
                if (total < 0) {
                    append(
                        stringResource(
                            if (isElo) R.string.favorite_game_no_elo_points else R.string.favorite_game_no_points
                        )
                    )
                } else {
                    // A scoring type missing from the scores map displays as 0 points.
                    val score = scoring?.scores?.get(scoringType) ?: 0
                    append(
                        quantityStringResource(
                            if (isElo) R.plurals.favorite_game_elo_points else R.plurals.favorite_game_points,
                            score,
                            score
                        )
                    )
                }
                append("\n")
                // A total of 0 shows the percentage line with "-" in place of a number.
                if (total == 0) {
                    append(stringResource(R.string.favorite_game_percentage_wins_none, "-"))
                } else {
                    val wins = scoring?.wins ?: 0
                    // The percentage is rounded; for example, 7 wins out of 20 gives 35. A
                    // negative total reaches this line and shows 0.
                    val percentage = if (total > 0) (wins * 100f / total).roundToInt() else 0
                    append(stringResource(R.string.favorite_game_percentage_wins, percentage))
                }
            }

            2 -> {
                // Missing active-match data shows 0 players and 0 matches.
                append(stringResource(R.string.favorite_game_active_match_players, activeMatchCount?.players ?: 0))
                append("\n")
                append(stringResource(R.string.favorite_game_active_matches, activeMatchCount?.matches ?: 0))
            }

            3 -> {
                // When the game has no GameOfTheWeek promotion, the current time is used as the
                // end of availability.
                val until = (game.promotion as? GameStartGame.Promotion.GameOfTheWeek)?.until ?: EloClock.now()
                append(gameOfTheWeekAvailabilityText(until))
            }

            else -> {
                // The default branch covers index 0 of the rotation. A negative total shows both
                // "none" texts instead of counts.
                if (total < 0) {
                    append(stringResource(R.string.favorite_game_times_played_none))
                    append("\n")
                    append(stringResource(R.string.favorite_game_times_won_none))
                } else {
                    append(stringResource(R.string.favorite_game_times_played, total))
                    append("\n")
                    append(stringResource(R.string.favorite_game_times_won, scoring?.wins ?: 0))
                }
            }
        }
    }
