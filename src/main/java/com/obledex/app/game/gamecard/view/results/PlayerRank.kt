/*
 * Draws one player's rank badge from two stacked images: a base tinted with the player's colour
 * and an untinted top layer. A centred marker sits over them, and GameCardPlayer flags choose it:
 * a timeout icon, the rank number, or a close icon. PlayerState supplies the tint, text colour and
 * rank. The caller passes a scale, which grows or shrinks the badge about its bottom centre.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.model.GameCardPlayer

@Composable
fun PlayerRank(
    player: GameCardPlayer,
    playerState: PlayerState,
    scale: Float,
    modifier: Modifier
) {
    // Offset moves the drawn badge 26dp up without changing its layout slot. TransformOrigin(0.5f,
    // 1f) pivots the scale at the bottom centre, so a scale of 0 collapses the badge to that point
    // and 1 shows the full 30x34dp.
    Box(
        modifier = modifier
            .size(width = 30.dp, height = 34.dp)
            .offset(x = 0.dp, y = (-26).dp)
            .graphicsLayer(
                scaleX = scale,
                scaleY = scale,
                transformOrigin = TransformOrigin(0.5f, 1f),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Box draws its children in order, so the untinted top image is painted over this tinted
        // base.
        Image(
            painter = painterResource(id = R.drawable.results_rank),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            colorFilter = ColorFilter.tint(playerState.playerColor)
        )

        Image(
            painter = painterResource(id = R.drawable.results_rank_top),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
        )

        // Timeout is checked first, so a timed-out player shows the timeout icon even if quit or
        // committed is also set.
        if (player.isTimeout) {
            Icon(
                painter = painterResource(id = R.drawable.icon_timeout),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = playerState.textColor,
            )
        } else if (!player.quit && player.committed) {
            // The rank appears only for a player who committed and did not quit. The -2dp offset
            // lifts the number slightly inside the badge.
            Text(
                text = stringResource(
                    R.string.integer_label,
                    playerState.rank
                ),
                modifier = Modifier.offset(x = 0.dp, y = (-2).dp),
                color = playerState.textColor,
                style = EloTheme.typography.h6
            )
        } else {
            // Every remaining case gets the close icon, that is, a player who quit or never
            // committed.
            Icon(
                painter = painterResource(id = R.drawable.icon_close),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = playerState.textColor,
            )
        }
    }
}
