/*
 * Renders a player's box on the game results card: a summary with name and score, or pages of
 * statistics for one scoring context. PlayerInfoBox picks the layout from the page held in
 * ResultsUiState. That page is treated as null for players without a userId, and each tap asks the
 * state for the next page. GameCardCrossfade animates between pages. PlayerNameAndScore and
 * PlayerScoreDetails build the two halves, which list values through ScoreDetail rows and show
 * hints through TapForNext.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.SeriesRankingType
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.ui.GameCardCrossfade
import com.obledex.app.game.gamecardv2.ui.play.playerName
import com.obledex.app.game.gamecardv2.viewmodel.AIPlayer
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.PlayerResult
import com.obledex.app.game.gamecardv2.viewmodel.UserPlayer
import com.obledex.app.game.gamecardv2.viewmodel.committed
import com.obledex.app.game.gamecardv2.viewmodel.isTimeout
import com.obledex.app.game.gamecardv2.viewmodel.quit

private val InfoBoxShape = RoundedCornerShape(5.dp)
/**
 * The top and bottom variants are stacked in the two-player layout so that header and details read
 * as one rounded box; InfoBoxShape is used when a single block stands alone.
 */
private val InfoBoxTopShape = RoundedCornerShape(topStart = 5.dp, topEnd = 5.dp)
private val InfoBoxBottomShape = RoundedCornerShape(bottomEnd = 5.dp, bottomStart = 5.dp)

@Composable
fun PlayerInfoBox(
    player: GameCardPlayer,
    gamePackage: GamePackage,
    state: ResultsUiState,
    playerColor: Color,
    textColor: Color,
    result: PlayerResult?,
    modifier: Modifier = Modifier,
    clickable: Boolean = false,
    isGameWithAI: Boolean = false
) {
    // Only a UserPlayer can be the actor; AI players and any other kind count as false, which
    // hides every tap hint built in this function.
    val isActor = (player as? UserPlayer)?.let { it.isActor } ?: false
    
    // Players without a userId stay on the summary view (null) whatever page the shared state is
    // on, so the details branches never render for them.
    val activeContext = state.infoBoxPage.takeIf { player.player.userId != null }
    
    // The click handler sits on the crossfade's modifier, so tapping anywhere in the box advances
    // the shared page. It is disabled in AI games or unless the caller passes clickable, and
    // indication is null so no ripple is drawn.
    GameCardCrossfade(
        targetState = activeContext,
        modifier = modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            enabled = !isGameWithAI && clickable,
            onClick = { state.showNextInfoPage() }
        ),
        label = "PlayerInfoBox"
    ) { context ->
        if (context == null) {
            // A null context is the summary view; its 0.7 alpha background sets it apart from the
            // fully opaque details pages.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 70.dp)
                    .background(playerColor.copy(alpha = 0.7f), InfoBoxShape)
                    .padding(4.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                PlayerNameAndScore(
                    player = player,
                    textColor = textColor,
                    result = result,
                    modifier = Modifier
                )
                // Only the actor, and only outside AI games, is prompted to tap for details.
                if (!isGameWithAI && isActor) {
                    TapForNext(
                        text = R.string.game_card_results_tap_for_details,
                        textColor = textColor,
                        modifier = Modifier
                    )
                }
            }
        } else if (state.playerCount == 2) {
            // With two players the name and score stay above the details, and the top and bottom
            // shapes join the two parts into one box.
            Column {
                PlayerNameAndScore(
                    player = player,
                    textColor = textColor,
                    result = result,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(playerColor.copy(alpha = 0.7f), InfoBoxTopShape)
                        .padding(4.dp)
                )
                // The tap-for-more hint appears for the actor on every page except Total.
                PlayerScoreDetails(
                    context = context,
                    playerColor = playerColor,
                    textColor = textColor,
                    result = result,
                    gamePackage = gamePackage,
                    shape = InfoBoxBottomShape,
                    withTapForNext = isActor && context != PlayerResult.ScoringContext.Total
                )
            }
        } else {
            // With any other player count only the details block is shown, fully rounded, so the
            // name and score are not visible on these pages.
            PlayerScoreDetails(
                context = context,
                playerColor = playerColor,
                textColor = textColor,
                result = result,
                gamePackage = gamePackage,
                shape = InfoBoxShape,
                withTapForNext = isActor && context != PlayerResult.ScoringContext.Total
            )
        }
    }
}

/**
 * Lists one scoring context's statistics from result.details. Played and wins always appear, while
 * Elo, rank, points total and highscore appear only when present. A missing result or missing
 * details give a heading and two zero rows.
 */
@Composable
private fun PlayerScoreDetails(
    context: PlayerResult.ScoringContext,
    playerColor: Color,
    textColor: Color,
    result: PlayerResult?,
    gamePackage: GamePackage,
    shape: Shape,
    withTapForNext: Boolean = false
) {
    // Keyed only on result, so the details lookup is redone when the result object changes.
    val details = remember(result) { result?.details?.get(context) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(playerColor, shape)
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Because this when is used as a value, it must cover every ScoringContext, so a new
        // context needs a heading string here.
        val resId = when (context) {
            PlayerResult.ScoringContext.Total -> R.string.game_card_results_details_total
            PlayerResult.ScoringContext.GameOfTheWeek -> R.string.game_card_results_details_game_of_the_week
            PlayerResult.ScoringContext.Series -> R.string.game_card_results_details_series
        }
        Text(
            text = stringResource(resId),
            color = textColor,
            fontWeight = FontWeight.Bold,
            style = EloTheme.typography.caption
        )
        
        // Played and wins fall back to 0 so these two rows always appear, even without details.
        val playedCount = details?.scoring?.statistic?.total ?: 0
        val winsCount = details?.scoring?.statistic?.wins ?: 0
        
        ScoreDetail(
            label = R.string.game_card_player_result_total_played_label,
            score = playedCount,
            textColor = textColor
        )
        ScoreDetail(
            label = R.string.game_card_player_result_wins_label,
            score = winsCount,
            textColor = textColor
        )
        // Elo is omitted on the Series page; on other pages its delta comes from the same
        // context's progress.
        if (context != PlayerResult.ScoringContext.Series) {
            details?.scoring?.scores?.get(ScoringType.Elo)?.let { elo ->
                ScoreDetail(
                    label = R.string.game_card_player_result_elo_points_label,
                    score = elo,
                    textColor = textColor,
                    delta = details.progress?.deltaScores?.get(ScoringType.Elo)
                )
            }
        }
        // rankingDelta is negated before display: a stored 2 shows as -2, and a stored -3 shows as
        // +3.
        details?.ranking?.let { rank ->
            ScoreDetail(
                label = R.string.game_card_player_result_rank_label,
                score = rank,
                textColor = textColor,
                delta = details.rankingDelta?.let { -it }
            )
        }
        // A points total of 0 or below is hidden rather than shown as a row.
        details?.scoring?.scores?.get(ScoringType.Sum)?.takeIf { it > 0 }?.let { sum ->
            ScoreDetail(
                label = R.string.game_card_player_result_gamepoints_total_label,
                score = sum,
                textColor = textColor
            )
        }
        
        // Packages ranked by lowest score show the minimum highscore
        val scoringType = when (gamePackage.ranking) {
            // The package's own ranking is checked first, and the series ranking is consulted only
            // when it is not HighscoreMin. For example, a package with another ranking but
            // seriesRanking ScoreMin still reads the HighscoreMin score.
            RankingType.HighscoreMin -> ScoringType.HighscoreMin
            else -> when (gamePackage.seriesRanking) {
                SeriesRankingType.HighscoreMin -> ScoringType.HighscoreMin
                SeriesRankingType.ScoreMin -> ScoringType.HighscoreMin
                else -> ScoringType.HighscoreMax
            }
        }
        // Score and delta are looked up with the same scoringType, so the highscore and its change
        // refer to the same key.
        details?.scoring?.scores?.get(scoringType)?.let { highscore ->
            ScoreDetail(
                label = R.string.game_card_player_result_highscore_label,
                score = highscore,
                textColor = textColor,
                delta = details.progress?.deltaScores?.get(scoringType)
            )
        }
        
        // The hint is centered explicitly and kept 2dp below the last row.
        if (withTapForNext) {
            TapForNext(
                text = R.string.game_card_results_tap_for_more,
                textColor = textColor,
                modifier = Modifier
                    .padding(top = 2.dp)
                    .align(Alignment.CenterHorizontally)
            )
        }
    }
}

/**
 * Shows the player's name on one ellipsized line, then either a status message or the numeric
 * score. withTapForDetails puts the details hint inside the name text, in parentheses and a
 * lighter overline style, rather than on its own line.
 */
@Composable
private fun PlayerNameAndScore(
    player: GameCardPlayer,
    textColor: Color,
    result: PlayerResult?,
    modifier: Modifier = Modifier,
    withTapForDetails: Boolean = false
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = buildAnnotatedString {
                append(playerName(player))
                if (withTapForDetails) {
                    withStyle(
                        EloTheme.typography.overline.toSpanStyle(textColor.copy(alpha = 0.7f))
                    ) {
                        append(" (")
                        append(stringResource(R.string.game_card_results_tap_for_details))
                        append(")")
                    }
                }
            },
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = EloTheme.typography.button
        )
        // The status replaces the score, and timeout is checked first. Next comes an uncommitted
        // quit, which has a separate wording for AI players. A committed quit falls through to the
        // generic quit message.
        if (player.isTimeout || player.quit) {
            val res = when {
                player.isTimeout -> R.string.game_card_results_player_timed_out
                // Reached only when quit is true and there is no timeout.
                !player.committed -> {
                    if (player is AIPlayer)
                        R.string.game_card_results_player_not_committed_ai
                    else R.string.game_card_results_player_not_committed
                }
                else -> R.string.game_card_results_player_quitted
            }
            Text(
                text = stringResource(res),
                modifier = Modifier.padding(top = 4.dp),
                color = textColor,
                overflow = TextOverflow.Ellipsis,
                style = EloTheme.typography.overline
            )
        } else {
            // With no result or no score, nothing is drawn below the name.
            val score = result?.score
            if (score != null) {
                Text(
                    text = stringResource(com.obledex.app.ui.foundation.R.string.integer_label, score),
                    color = textColor,
                    overflow = TextOverflow.Ellipsis,
                    style = EloTheme.typography.subtitle1
                )
            }
        }
    }
}

/**
 * Draws one label and value row. The label has weight 1f, so Row measures the value first, and the
 * label gets the remaining width and ellipsizes in narrow boxes.
 */
@Composable
private fun ScoreDetail(
    label: Int,
    score: Int,
    textColor: Color,
    delta: Int? = null,
) {
    Box {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(label),
                modifier = Modifier.weight(1f),
                color = textColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.caption
            )
            Text(
                modifier = Modifier.padding(start = 2.dp),
                text = buildAnnotatedString {
                    append(stringResource(com.obledex.app.ui.foundation.R.string.integer_label, score))
                    // A null or zero delta adds nothing. Positive deltas get an explicit '+',
                    // while negative ones get no sign here, so any minus comes from the
                    // integer_label formatting. With score 1500 and delta 12, the score is
                    // followed by a space and '+12' in the lighter bold overline style.
                    if (delta != null && delta != 0) {
                        withStyle(
                            EloTheme.typography.overlineBold
                                .toSpanStyle(textColor.copy(alpha = 0.7f))
                        ) {
                            append(" ")
                            if (delta > 0) {
                                append("+")
                            }
                            append(
                                stringResource(
                                    com.obledex.app.ui.foundation.R.string.integer_label, delta
                                )
                            )
                        }
                    }
                },
                color = textColor,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                textAlign = TextAlign.End,
                style = EloTheme.typography.caption
            )
        }
    }
}

/**
 * Shows a seven-digit value in an 80dp box, where the label has to give up width to the number.
 */
@Preview
@Composable
fun ScoreDetailPreview() {
    Box(
        modifier = Modifier
            .width(80.dp)
    ) {
        ScoreDetail(
            label = R.string.game_card_player_result_gamepoints_total_label,
            score = 2_000_000,
            textColor = Color.Red,
        )
    }
}

/**
 * NonRestartableComposable means this hint does not restart on its own and recomposes only with
 * its caller; every hint shares the 0.7 alpha overline look.
 */
@NonRestartableComposable
@Composable
private fun TapForNext(
    text: Int,
    textColor: Color,
    modifier: Modifier = Modifier
) {
    Text(
        text = stringResource(text),
        modifier = modifier,
        color = textColor.copy(alpha = 0.7f),
        overflow = TextOverflow.Ellipsis,
        style = EloTheme.typography.overline
    )
}
