/*
 * Draws a themed container. The Color-based overload turns its color into a brush, or into no
 * background when the color is Unspecified, and passes everything to the Brush-based overload.
 * That overload adds its own elevation to the one inherited from enclosing surfaces. It gives the
 * sum and the content color to its content through composition locals. It then wraps a Box in
 * shadow, background, border and clip modifiers that all use one shape.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.LocalAbsoluteElevation
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Defaults read from EloTheme, so a caller that passes no colors gets the theme's base and content
 * colors.
 */
@Composable
@NonRestartableComposable
fun EloSurface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    color: Color = EloTheme.colors.baseColor,
    contentColor: Color = EloTheme.colors.contentColor,
    border: BorderStroke? = null,
    elevation: Dp = 0.dp,
    propagateMinConstraints: Boolean = false,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit
) {
    EloSurface(
        background = when(color) {
            // An Unspecified color produces no background modifier at all, so the surface stays
            // transparent.
            Color.Unspecified -> null
            else -> SolidColor(color)
        },
        modifier = modifier,
        shape = shape,
        contentColor = contentColor,
        border = border,
        elevation = elevation,
        propagateMinConstraints = propagateMinConstraints,
        contentAlignment = contentAlignment,
        content = content
    )
}

@Composable
fun EloSurface(
    background: Brush?,
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    contentColor: Color = EloTheme.colors.contentColor,
    border: BorderStroke? = null,
    elevation: Dp = 0.dp,
    propagateMinConstraints: Boolean = false,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit
) {

    // Elevations add up through nesting: a 2 dp surface inside a 4 dp one provides 6 dp to its own
    // content.
    val absoluteElevation = LocalAbsoluteElevation.current + elevation

    CompositionLocalProvider(
        LocalContentColor provides contentColor,
        LocalAbsoluteElevation provides absoluteElevation
    ) {
        // The shadow comes first with clip = false, so it is drawn outside the shape. The clip
        // comes last, so it bounds only the content, and the background and border are drawn
        // before it.
        Box(
            modifier = modifier
                .shadow(elevation, shape, clip = false)
                .then(
                    when(background) {
                        // The plain Modifier adds nothing, so a null background or null border
                        // skips that drawing step.
                        null -> Modifier
                        else -> Modifier.background(
                            brush = background,
                            shape = shape
                        )
                    }
                )
                .then(
                    when(border) {
                        null -> Modifier
                        else -> Modifier.border(
                            border = border,
                            shape = shape
                        )
                    }
                )
                .clip(
                    shape = shape
                ),
            contentAlignment = contentAlignment,
            propagateMinConstraints = propagateMinConstraints,
            content = content
        )
    }
}
