/*
 * Draws the top banner of a match's results screen: a shine effect behind a white rounded sign
 * that carries a one-line slogan. The slogan is built from the results data and the app resources
 * by GameCardResultsSlogan. The text is filled in after composition, so the sign first shows with
 * no text. The shine and the sign are both pinned to the bottom centre of the box the caller sizes
 * through the modifier.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.effects.HighscoreShine
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.model.GameCardResultsSlogan

@Composable
fun ResultsHeader(
    results: GameCardState.Results,
    modifier: Modifier,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val resources = context.resources

    // The producer has no keys, so it runs once when this composable enters composition. The text
    // stays empty until slogan() returns.
    val slogan by produceState(initialValue = "") {
        value = GameCardResultsSlogan(
            results.result,
            results.players,
            results.playerResults,
            results.matchContext.gameJson,
            results.matchContext.gamePackage,
            resources,
            results.actorUserId,
            results.canCreateMatch && results.revengePlayers != null,
        ).slogan()
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Declared first, so it is drawn under the sign. It sits 14dp above the bottom edge.
        HighscoreShine(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 14.dp)
                .size(
                    width = 200.dp,
                    height = 108.dp,
                ),
        )
        // Remembered so the same painter is reused across recompositions. The corner radius uses
        // the density read on the first composition.
        val sign = remember {
            object : Painter() {
                /**
                 * With no intrinsic size, the paint modifier stretches the drawing to the full
                 * bounds of the box it is applied to.
                 */
                override val intrinsicSize: Size
                    get() = Size.Unspecified

                override fun DrawScope.onDraw() {
                    // With no size given, the rectangle fills the whole draw area.
                    drawRoundRect(
                        color = Color.White,
                        cornerRadius = CornerRadius(
                            x = density.run { 10.dp.toPx() },
                            y = density.run { 10.dp.toPx() },
                        ),
                    )
                }
            }
        }
        // The sign is 68dp tall and inset 30dp on each side of the header.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 30.dp)
                .fillMaxWidth()
                .height(68.dp),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .paint(painter = sign),
            )
            // Drawn after the sign box, so the text sits on top of it. The extra 30dp padding
            // keeps the text 60dp from each header edge.
            Text(
                text = slogan,
                modifier = Modifier.padding(horizontal = 30.dp),
                color = Color.Black,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1,
            )
        }
    }
}
