/*
 * Three composables show a loading indicator while a busy flag is set, each fading it in and out
 * with AnimatedVisibility. BusyIndicator hides its content in place and centres the indicator over
 * it. BusyOverlay draws only a tinted full-size layer with a centred indicator.
 * BusyOverlayWithContent stacks that layer over content that stays visible.
 */
package com.obledex.app.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
fun BusyIndicator(
    busy: Boolean,
    modifier: Modifier = Modifier,
    size: Dp = EloTheme.dimensions.loadingIndicatorSize,
    color: Color = EloTheme.colors.contentColor,
    strokeWidth: Dp = EloTheme.dimensions.progressIndicatorStrokeWidth,
    content: @Composable (busy: Boolean) -> Unit,
) = Box(modifier, contentAlignment = Alignment.Center) {
    // Alpha 0 hides the content but keeps it measured, so the outer Box keeps the same size when
    // busy flips and the layout does not jump.
    Box(modifier = Modifier.alpha(if (busy) 0f else 1f), contentAlignment = Alignment.TopStart) {
        content(busy)
    }
    AnimatedVisibility(busy, enter = fadeIn(), exit = fadeOut()) {
        LoadingIndicator(size = size, color = color, strokeWidth = strokeWidth)
    }
    // Added and removed at once with the flag, so it is already gone while the indicator is still
    // fading out.
    if (busy) ReceiveClicks(Modifier.matchParentSize())
}

@Composable
fun BusyOverlay(
    busy: Boolean,
    modifier: Modifier = Modifier,
    size: Dp = EloTheme.dimensions.loadingIndicatorSize,
    color: Color = EloTheme.colors.contentColor,
    strokeWidth: Dp = EloTheme.dimensions.progressIndicatorStrokeWidth,
    overlayColor: Color = EloTheme.colors.contentColor.copy(alpha = .3f),
) = AnimatedVisibility(busy, modifier, enter = fadeIn(), exit = fadeOut()) {
    Box(Modifier
        .fillMaxSize()
        .then(if (overlayColor != Color.Unspecified) Modifier.background(overlayColor) else Modifier),
        contentAlignment = Alignment.TopStart) {
        LoadingIndicator(Modifier.align(Alignment.Center), size, color, strokeWidth)
    }
}

@Composable
fun BusyOverlayWithContent(
    busy: Boolean,
    modifier: Modifier = Modifier,
    size: Dp = EloTheme.dimensions.loadingIndicatorSize,
    color: Color = EloTheme.colors.contentColor,
    strokeWidth: Dp = EloTheme.dimensions.progressIndicatorStrokeWidth,
    content: @Composable (busy: Boolean) -> Unit,
) = Box(modifier, contentAlignment = Alignment.TopStart) {
    // The content is passed the flag so it can adapt itself, and it is drawn first so the overlay
    // sits on top.
    content(busy)
    // matchParentSize makes the overlay take the content's size instead of setting the Box size
    // itself.
    AnimatedVisibility(busy,
                       // Swallows clicks so the content below cannot be used while busy
                       modifier = Modifier
                           .matchParentSize()
                           .clickableNoIndication { },
                       enter = fadeIn(),
                       exit = fadeOut()
    ) {
        Box(Modifier
                .fillMaxSize()
                .background(EloTheme.colors.contentColor.copy(alpha = .3f)),
            contentAlignment = Alignment.TopStart) {
            LoadingIndicator(Modifier.align(Alignment.Center), size, color, strokeWidth)
        }
    }
}
