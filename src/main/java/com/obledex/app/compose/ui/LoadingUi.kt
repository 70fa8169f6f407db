/*
 * Shows Compose circular spinners styled with EloTheme colors and dimensions: one centered in all
 * available space, one at a fixed size, and a wrapper that cross-fades content and spinner. The
 * wrapper drives both opacities from a single animated alpha value.
 */
package com.obledex.app.compose.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
fun Loading(
        modifier: Modifier = Modifier,
        color: Color = EloTheme.colors.contentColor,
        strokeWidth: Dp = EloTheme.dimensions.progressIndicatorStrokeWidth
) {
    // Filling the available space lets the alignment center the spinner within the whole parent
    // area.
    Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
                color = color,
                strokeWidth = strokeWidth
        )
    }
}

@Composable
fun LoadingIndicator(
        modifier: Modifier = Modifier,
        size: Dp = EloTheme.dimensions.loadingIndicatorSize,
        color: Color = EloTheme.colors.contentColor,
        strokeWidth: Dp = EloTheme.dimensions.progressIndicatorStrokeWidth
) {
    CircularProgressIndicator(
            modifier = modifier.size(size),
            color = color,
            strokeWidth = strokeWidth
    )
}

@Composable
fun Loading(
        spinning: Boolean,
        modifier: Modifier = Modifier,
        size: Dp = EloTheme.dimensions.loadingIndicatorSize,
        color: Color = EloTheme.colors.contentColor,
        strokeWidth: Dp = EloTheme.dimensions.progressIndicatorStrokeWidth,
        content: @Composable () -> Unit
) {
    // While spinning, alpha animates toward 0, otherwise toward 1. Content uses alpha and the
    // spinner uses 1 - alpha, so at 0.25 content is 25% opaque and the spinner 75%.
    val alpha by animateFloatAsState(if (spinning) 0f else 1f)

    Box(
            modifier = modifier
    ) {
        // Content stays composed even when invisible, so it keeps sizing the outer Box the spinner
        // centers in.
        Box(
                modifier = Modifier.alpha(alpha)
        ) {
            content()
        }

        // The spinner leaves composition as soon as spinning turns false, so only the content
        // fades back in.
        if (spinning) {
            LoadingIndicator(
                    modifier = Modifier
                            .align(Alignment.Center)
                            .alpha(1 - alpha),
                    size = size,
                    color = color,
                    strokeWidth = strokeWidth
            )
        }
    }
}
