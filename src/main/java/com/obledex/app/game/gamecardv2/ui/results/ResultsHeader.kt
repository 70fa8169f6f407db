/*
 * Draws the results header as three stacked layers at the bottom of the given box: a highscore
 * shine effect, a white rounded panel, and a slogan text over the panel. The panel is a fixed
 * 58dp-high strip, inset 30dp on each side. The slogan fades in when a non-null slogan is passed
 * and fades out when it becomes null.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.effects.HighscoreShine

@Composable
fun ResultsHeader(
    slogan: String?,
    modifier: Modifier,
) {
    // Read here, in composable scope, so the painter's draw code can turn the 10dp corner radius
    // into pixels.
    val density = LocalDensity.current

    Box(modifier = modifier) {
        // Box draws its children in declaration order, so the shine, emitted first, sits behind
        // the white panel.
        HighscoreShine(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 14.dp)
                .size(200.dp, 90.dp),
        )

        // White rounded background behind the slogan
        val backgroundPainter = remember {
            // Kept in remember so the paint modifier receives the same Painter instance on every
            // recomposition.
            object : Painter() {
                /**
                 * With no intrinsic size, the paint modifier draws this painter over the full
                 * bounds of the fillMaxSize box.
                 */
                override val intrinsicSize = Size.Unspecified

                override fun DrawScope.onDraw() {
                    // No size or offset is passed, so the rectangle covers the whole draw area.
                    drawRoundRect(
                        color = Color.White,
                        cornerRadius = CornerRadius(with(density) { 10.dp.toPx() }),
                    )
                }

            }
        }

        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 30.dp)
                .fillMaxWidth()
                .height(58.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .paint(painter = backgroundPainter)
            )

            // The alpha animates toward 1 while a slogan is present and toward 0 once it is null.
            val sloganAlpha by animateFloatAsState(
                targetValue = if (slogan != null) 1f else 0f,
                label = "SloganAlpha"
            )
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp)
                    .alpha(sloganAlpha),
                text = slogan ?: " ",
                color = Color.Black,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1,
            )
        }
    }
}
