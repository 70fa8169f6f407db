/*
 * Holds two shared composable lambdas for callers to reuse: one shows a loading state during
 * animated visibility, the other is empty row content.
 */
package com.obledex.app.compose.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the Elo buttons.
internal object ComposableSingletonsEloButtonsKt {
    /**
     * Tints the indicator with whatever content color is current where it is shown.
     */
    internal val lambda1707643549: @Composable AnimatedVisibilityScope.() -> Unit = {
        LoadingIndicator(color = LocalContentColor.current)
    }

    internal val lambda1865290033: @Composable RowScope.() -> Unit = {}
}
