/*
 * Renders a player's results box on a game card as a page that crossfades between a name-and-score
 * summary and per-context score details. PlayerInfoBox reads the page from the shared
 * ResultsState.infoBoxPage: a null page shows the summary, while a ScoringContext page shows that
 * context's details, sometimes under the name header. Tapping the box, when enabled, calls
 * state.showNextInfoPage(); that changes infoBoxPage and so starts the next crossfade. Every piece
 * takes its colors from PlayerState, and ScoreDetail draws each labelled number row.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.annotation.StringRes
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.SeriesRankingType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.bloc.GameCardState.PlayerResult.ScoringContext
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.obledex.app.game.R

/**
 * Tap hints appear only in the box whose player userId equals the actor's userId. Any other
 * player's box shows the same pages, just without the hints.
 */
@Composable
fun PlayerInfoBox(
    actor: User,
    player: GameCardPlayer,
    playerState: PlayerState,
    state: ResultsState,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
    clickable: Boolean = false
) {
    val isActor = player.userId == actor.userId
    val infoBoxPage = state.infoBoxPage
    Crossfade(
        targetState = infoBoxPage,
        modifier = modifier.clip(RoundedCornerShape(5.dp)).run {
            // The click modifier is always attached, but its enabled flag is the clickable
            // argument, so boxes built with the default false ignore taps. Indication is null, so
            // a tap gives no ripple. The interaction source is remembered to keep one instance
            // across recompositions.
            clickable(
                remember { MutableInteractionSource() }, null, clickable
            ) { state.showNextInfoPage() }
        }
    ) { context ->
        if (context == null) {
            // A null page is the summary: the player color at 70% alpha, at least 56 dp high, with
            // asymmetric padding (2 dp at the bottom, 4 dp elsewhere) and name and score pinned to
            // the top.
            Box(Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .background(playerState.playerColor.copy(alpha = 0.7f))
                .run {
                    padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 2.dp)
                }
            ) {
                PlayerNameAndScore(
                    player,
                    playerState.textColor,
                    playerState.result,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
                // The details hint sits at the bottom, so on the actor's box it stays clear of the
                // name and score.
                if (isActor) {
                    TapForNext(
                        modifier = Modifier.align(Alignment.BottomCenter),
                        text = R.string.game_card_results_tap_for_details,
                        state = playerState
                    )
                }
            }
        } else {
            // The name header is kept above the details only when state.stage.total is exactly 2.
            // For any other total the details page replaces the whole box.
            if (state.stage.total == 2) {
                Column {
                    PlayerNameAndScore(
                        player,
                        playerState.textColor,
                        playerState.result,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(playerState.playerColor.copy(alpha = 0.7f))
                            .padding(top = 4.dp, start = 4.dp, end = 4.dp, bottom = 4.dp)
                    )

                    // The more-hint is passed only for the actor and never on the Total page, so a
                    // Total page shows no hint.
                    PlayerScoreDetails(
                        context,
                        playerState,
                        gamePackage,
                        isActor && context != ScoringContext.Total
                    )
                }
            } else {
                PlayerScoreDetails(
                    context,
                    playerState,
                    gamePackage,
                    isActor && context != ScoringContext.Total
                )
            }
        }
    }
}

@Composable
private fun PlayerScoreDetails(
    context: ScoringContext,
    state: PlayerState,
    gp: GamePackage,
    withTapForNext: Boolean = false
) {
    // The details are looked up again when the context or the result changes.
    val details = remember(context, state.result) { state.result?.details?.get(context) }
    val textColor = state.textColor
    Column(
        Modifier
            .fillMaxWidth()
            .background(state.playerColor)
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The when covers Total, GameOfTheWeek and Series, choosing the matching heading string.
        Text(
            text = stringResource(
                when (context) {
                    ScoringContext.Total -> {
                        R.string.game_card_results_details_total
                    }
                    ScoringContext.GameOfTheWeek -> {
                        R.string.game_card_results_details_game_of_the_week
                    }
                    ScoringContext.Series -> {
                        R.string.game_card_results_details_series
                    }
                }
            ),
            color = textColor,
            fontWeight = FontWeight.Bold,
            style = EloTheme.typography.caption,
        )

        val scoring = details?.scoring
        // The played and wins rows are always drawn and show 0 when details, scoring or statistic
        // is null. Every later row is drawn only when its value exists.
        ScoreDetail(
            R.string.game_card_player_result_total_played_label,
            scoring?.statistic?.total ?: 0,
            textColor
        )
        ScoreDetail(
            R.string.game_card_player_result_wins_label,
            scoring?.statistic?.wins ?: 0,
            textColor
        )
        // The Series page leaves out Elo even when an Elo score is present.
        if (context != ScoringContext.Series) {
            scoring?.scores?.get(ScoringType.Elo)?.let {
                ScoreDetail(
                    R.string.game_card_player_result_elo_points_label,
                    it,
                    textColor
                )
            }
        }

        // The rank row appears only when the details carry a ranking.
        details?.ranking?.let {
            ScoreDetail(
                R.string.game_card_player_result_rank_label,
                it,
                textColor
            )
        }

        scoring?.scores?.get(ScoringType.Sum)?.let {
            ScoreDetail(
                R.string.game_card_player_result_gamepoints_total_label,
                it,
                textColor
            )
        }

        // Both branches use the same highscore label. Only the score key differs. HighscoreMin is
        // read when the package ranking is HighscoreMin or the series ranking is HighscoreMin or
        // ScoreMin; otherwise HighscoreMax is read. Example: a package with series ranking
        // ScoreMin reads HighscoreMin whatever its plain ranking is. If the chosen key is missing,
        // no highscore row appears, even when the other key has a value.
        val seriesRanking = gp.seriesRanking
        if (
            gp.ranking == RankingType.HighscoreMin
            || seriesRanking == SeriesRankingType.HighscoreMin
            || seriesRanking == SeriesRankingType.ScoreMin
        ) {
            scoring?.scores?.get(ScoringType.HighscoreMin)?.let {
                ScoreDetail(
                    R.string.game_card_player_result_highscore_label,
                    it,
                    textColor
                )
            }
        } else {
            scoring?.scores?.get(ScoringType.HighscoreMax)?.let {
                ScoreDetail(
                    R.string.game_card_player_result_highscore_label,
                    it,
                    textColor
                )
            }
        }
        // The hint is held to 12 dp so it adds only a thin line under the rows.
        if (withTapForNext) {
            TapForNext(
                modifier = Modifier.padding(top = 2.dp).height(12.dp).align(Alignment.CenterHorizontally),
                text = R.string.game_card_results_tap_for_more,
                state = state
            )
        }
    }
}

@Composable
private fun PlayerNameAndScore(
    player: GameCardPlayer,
    textColor: Color,
    result: GameCardState.PlayerResult?,
    modifier: Modifier
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The name is limited to one line at a fixed 15 dp height and is ellipsized when too long.
        Text(
            text = player.username,
            modifier = Modifier.height(15.dp),
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = EloTheme.typography.button,
        )

        val score = result?.score
        // The when checks run in order, so a player who timed out and also never committed shows
        // the timed-out text. The quit text is reached only for a committed player who did not
        // time out, which by the outer condition means quit is true.
        if (!player.committed || player.isTimeout || player.quit) {
            Text(
                text = stringResource(
                    when {
                        player.isTimeout -> {
                            R.string.game_card_results_player_timed_out
                        }
                        // An AI player that did not commit gets its own text. A human who did not
                        // commit falls through to the general not-committed text.
                        !player.committed && player.type == PlayerType.AI -> {
                            R.string.game_card_results_player_not_committed_ai
                        }
                        !player.committed -> {
                            R.string.game_card_results_player_not_committed
                        }
                        else -> {
                            R.string.game_card_results_player_quitted
                        }
                    }
                ),
                modifier = Modifier.padding(top = 4.dp),
                color = textColor,
                overflow = TextOverflow.Ellipsis,
                style = EloTheme.typography.overline,
            )
        } else {
            // A player in good standing whose result or score is null shows the name only.
            if (score != null) {
                Text(
                    text = stringResource(R.string.integer_label, score),
                    modifier = Modifier.height(19.dp),
                    color = textColor,
                    overflow = TextOverflow.Ellipsis,
                    style = EloTheme.typography.subtitle1,
                )
            }
        }
    }
}

@Composable
private fun ScoreDetail(@StringRes label: Int, score: Int, textColor: Color) {
    Row(Modifier.fillMaxWidth().height(15.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            modifier = Modifier.weight(1f),
            text = stringResource(label),
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = EloTheme.typography.caption,
        )
        Text(
            text = stringResource(R.string.integer_label, score),
            modifier = Modifier.padding(start = 2.dp),
            color = textColor,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = EloTheme.typography.caption,
        )
    }
}

@Composable
@Preview
fun ScoreDetailPreview() {
    // Shows one row at 80 dp width with a seven-digit value, which leaves the label little room
    // next to the number.
    Box(modifier = Modifier.width(80.dp)) {
        ScoreDetail(
            label = R.string.game_card_player_result_gamepoints_total_label,
            score = 2000000,
            textColor = Color.Red
        )
    }
}

/**
 * The hint uses the player's text color at 70% alpha and the overline style, and it is ellipsized
 * when it does not fit.
 */
@Composable
private fun TapForNext(modifier: Modifier, @StringRes text: Int, state: PlayerState) {
    Text(
        text = stringResource(text),
        modifier = modifier,
        color = state.textColor.copy(alpha = 0.7f),
        overflow = TextOverflow.Ellipsis,
        style = EloTheme.typography.overline
    )
}
