/*
 * Draws a two-player series score bar, with each player's series win count in a colored badge on
 * either side of an animated bar. Win counts are read from the results map by index, and badge
 * text and background colors come from rememberPlayerColors for the matching player. The bar
 * blends from the first player's background color to the second's. Both badges share one width
 * that grows with the larger count, so the layout stays symmetric.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.effects.WltAnimation
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.PlayerResult
import com.obledex.app.ui.foundation.R

@Composable
fun WLT(
    players: List<GameCardPlayer>,
    playerResults: Map<Int, PlayerResult>,
    wltPercentage: Float,
    modifier: Modifier
) {
    // Results are keyed by the same indices 0 and 1 used for players below, and a missing entry
    // counts as zero wins.
    val player1Wins = playerResults[0]?.seriesWins ?: 0
    val player2Wins = playerResults[1]?.seriesWins ?: 0

    // The larger count sets one width for both badges; for example 120 vs 7 gives 120 > 99, so
    // both use 52.dp.
    val maxWinsCount = maxOf(player1Wins, player2Wins)

    // Widen the win counters so larger numbers still fit
    val winsCountWidth = when {
        maxWinsCount > 999 -> 56.dp
        maxWinsCount > 99 -> 52.dp
        else -> 48.dp
    }

    // The players list must hold at least two entries, or players[1] throws
    // IndexOutOfBoundsException.
    val (winsPlayer1TextColor, winsPlayer1BackgroundColor ) = rememberPlayerColors(players[0])
    val (winsPlayer2TextColor, winsPlayer2BackgroundColor) = rememberPlayerColors(players[1])

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .width(winsCountWidth)
                .height(34.dp)
                .background(
                    color = winsPlayer1BackgroundColor,
                    shape = TitleShape
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.integer_label, player1Wins),
                color = winsPlayer1TextColor,
                style = EloTheme.typography.subtitle2
            )
        }
        // The bar's start and end colors are the two badge backgrounds, and wltPercentage is
        // passed through unchanged to set the split point.
        WltAnimation(
            startColor = winsPlayer1BackgroundColor,
            endColor = winsPlayer2BackgroundColor,
            percentage = wltPercentage,
            modifier = Modifier.size(160.dp, 24.dp),
            backgroundRadius = 15.dp,
            backgroundPathColor = EloTheme.colors.contentColor.copy(alpha = 0.5f)
        )
        Box(
            modifier = Modifier
                .width(winsCountWidth)
                .height(34.dp)
                .background(
                    color = winsPlayer2BackgroundColor,
                    shape = TitleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.integer_label, player2Wins),
                color = winsPlayer2TextColor,
                style = EloTheme.typography.subtitle2
            )
        }
    }
}
