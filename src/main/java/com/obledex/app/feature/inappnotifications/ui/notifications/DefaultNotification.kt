/*
 * Two composable overloads draw an in-app notification card: an icon slot and a content slot in a
 * centred row, spaced 15dp apart. The card is inset 12dp at the sides, shadowed at 5dp elevation
 * and clipped to the game shape. The theme's content colour is provided to everything inside. One
 * overload takes a composable background plus an optional outer layer, and the other takes a plain
 * background colour.
 */
package com.obledex.app.feature.inappnotifications.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * The background slot is composed before the Row inside the clipped Box, so it sits behind the
 * icon and content and is cut to the card shape.
 */
@Composable
fun DefaultNotification(
    modifier: Modifier = Modifier,
    outerContent: (@Composable BoxScope.() -> Unit)? = null,
    background: @Composable BoxScope.() -> Unit,
    icon: @Composable () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    val colors = com.obledex.app.compose.ui.EloTheme.colors
    val density = LocalDensity.current

    CompositionLocalProvider(LocalContentColor provides colors.contentColor) {
        Box(modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
            // Shadow and clip live on this inner box only, so anything placed in the outer box is
            // not clipped to the card shape.
            Box(
                modifier = Modifier.fillMaxWidth().graphicsLayer(
                    shadowElevation = with(density) { 5.dp.toPx() },
                    shape = com.obledex.app.compose.ui.EloShapes.game,
                    clip = true,
                )
            ) {
                background()
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(15.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    icon()
                    content()
                }
            }
            // Composed after the card, so it draws above it in the outer Box's scope.
            outerContent?.invoke(this)
        }
    }
}

@Composable
fun DefaultNotification(
    modifier: Modifier = Modifier,
    background: Color = com.obledex.app.compose.ui.EloTheme.colors.baseColor,
    icon: @Composable () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    val colors = com.obledex.app.compose.ui.EloTheme.colors
    val density = LocalDensity.current

    CompositionLocalProvider(LocalContentColor provides colors.contentColor) {
        // Modifier order sets the layout. The 12dp inset sits outside the shadow layer. The
        // background comes after the clip, so it takes the shape. The 15dp by 12dp padding sits
        // inside the background. Color.Unspecified skips the background entirely.
        Row(
            modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp).graphicsLayer(
                shadowElevation = with(density) { 5.dp.toPx() },
                shape = com.obledex.app.compose.ui.EloShapes.game,
                clip = true
            ).then(if (background != Color.Unspecified) Modifier.background(background) else Modifier)
                .padding(horizontal = 15.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            icon()
            content()
        }
    }
}
