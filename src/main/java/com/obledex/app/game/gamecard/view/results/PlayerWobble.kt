/*
 * Shows a WobbleView inside Compose for one player's results entry, tinted with that player's
 * color.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import com.obledex.app.core.android.widget.WobbleView

@Composable
fun PlayerWobble(
    playerState: PlayerState,
    modifier: Modifier,
) {
    // factory sets the fixed look once when the view is created; update sets animate and color at
    // that point and again on later recompositions.
    AndroidView(
        factory = { context ->
            WobbleView(context).apply {
                colorAlpha = 0.25f
                layers = 5
                wobbleRadius = 0.25f
            }
        },
        modifier = modifier,
        update = { view ->
            view.animate = true
            view.color = playerState.player.color
        }
    )
}
