/*
 * Draws a placeholder tile with an add icon. A canvas filled with the theme gradient and padded
 * 3dp strokes a dashed outline of the game shape in the base color, and an 18dp add icon in the
 * same color sits on top. The stroke is remembered per density, and the draw lambda per density,
 * color and stroke, so each is rebuilt only when its inputs change.
 */
package com.obledex.app.feature.gamestart.ui.replacegamebookmark.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

// Dashed outline in the game shape over a gradient, with an add icon on top.
internal val gameIconLambda: @Composable (BoxScope.() -> Unit) = {
    val density = LocalDensity.current
    val stroke = remember(density) {
        // Dash sizes are given in dp and need the density to become pixels; at density 2.0 this
        // gives a 2px line with 8px dashes and 6px gaps.
        with(density) {
            Stroke(
                width = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(
                    intervals = floatArrayOf(
                        4.dp.toPx(),
                        3.dp.toPx(),
                    ),
                    phase = 0.0F
                )
            )
        }
    }
    val baseColor = EloTheme.colors.baseColor
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .background(EloTheme.colors.primarySecondaryGradient)
            .padding(3.dp),
        onDraw = remember(density, baseColor, stroke) {
            {
                // The outline is built on every draw from the padded canvas size, so it follows
                // resizing. The direction is fixed to Ltr, so the shape is never mirrored.
                val gameOutline = EloShapes.game.createOutline(size, LayoutDirection.Ltr, density)

                val gamePath = Path()
                gamePath.addOutline(gameOutline)

                // The path is drawn as a stroke only, so the gradient background stays visible
                // inside the outline.
                drawPath(
                    path = gamePath,
                    color = baseColor,
                    style = stroke
                )
            }
        }
    )

    Icon(
        painter = painterResource(R.drawable.icon_add),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = EloTheme.colors.baseColor
    )
}
