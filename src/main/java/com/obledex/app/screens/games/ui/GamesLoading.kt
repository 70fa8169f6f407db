/*
 * Draws a pulsing skeleton placeholder made of two identical lane blocks separated by a thick bar,
 * all filled with one colour whose alpha fades between the theme's neutral alpha and zero.
 * GamesLoading runs the animation and passes the derived colour down to LanePreviewItem, which
 * only lays out shapes in that colour.
 */
package com.obledex.app.screens.games.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.darkColors
import com.obledex.app.game.R

@Composable
fun GamesLoading(
    animation: AnimationSpec<Float> = infiniteRepeatable(
        animation = tween(1000),
        repeatMode = RepeatMode.Reverse
    )
) {
    // Remembered so the pulse factor survives recomposition; it starts at 1, which means full
    // neutral alpha.
    val pulse = remember { Animatable(1f) }
    // Keyed on the spec, so a new spec restarts the effect. With the default infinite reverse spec
    // the value goes from 1 to 0 over 1000 ms and back, forever, so animateTo never returns.
    LaunchedEffect(animation) {
        pulse.animateTo(0f, animation)
    }

    // Every placeholder block takes this one pulsing theme colour, so they all look alike.
    val neutralColor = EloTheme.colors.neutralColor
    // Reading pulse.value here recomposes on every animation frame; for example, a neutral alpha
    // of 0.4 at pulse 0.5 gives 0.2.
    val animationColor = neutralColor.copy(alpha = neutralColor.alpha * pulse.value)

    Column(modifier = Modifier.padding(top = 15.dp)) {
        LanePreviewItem(animationColor)

        Divider(
            modifier = Modifier.padding(15.dp),
            color = animationColor,
            thickness = 12.dp
        )

        LanePreviewItem(animationColor)
    }
}

@Composable
private fun LanePreviewItem(animationColor: Color) {
    Row(modifier = Modifier.padding(start = 15.dp, end = 15.dp)) {
        Column {
            // Transparent text over a coloured background: the string only sets the block's size,
            // and its glyphs never show.
            Text(
                text = "2.647 online",
                modifier = Modifier.background(animationColor, shape = RoundedCornerShape(2.dp)),
                color = Color.Transparent
            )
            Spacer(modifier = Modifier.size(4.dp))
            Text(
                text = "elo Spielevielfalt",
                modifier = Modifier.background(animationColor, shape = RoundedCornerShape(2.dp)),
                color = Color.Transparent
            )

            Spacer(modifier = Modifier.size(15.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The tint recolours the drawable in the pulsing colour; the null description
                // leaves it out of accessibility.
                Image(
                    painter = painterResource(
                        id = R.drawable.shape_game
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(82.dp),
                    colorFilter = ColorFilter.tint(animationColor)
                )

                Spacer(modifier = Modifier.size(15.dp))

                // The 45 dp left corners are half of the 90 dp height, so the left end is a full
                // semicircle.
                Box(
                    modifier = Modifier
                        .size(205.dp, 90.dp)
                        .background(
                            animationColor,
                            shape = RoundedCornerShape(
                                topStart = 45.dp,
                                topEnd = 12.dp,
                                bottomEnd = 12.dp,
                                bottomStart = 45.dp
                            )
                        )
                )
            }

        }
    }
}

@Preview
@Composable
fun PreviewGamesLoading() {
    // The theme must wrap GamesLoading, because GamesLoading reads its colour from
    // EloTheme.colors.
    EloTheme(colors = darkColors()) {
        GamesLoading()
    }
}
