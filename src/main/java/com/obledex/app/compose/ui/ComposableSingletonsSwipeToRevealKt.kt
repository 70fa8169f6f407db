package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Empty default content for the swipe-to-reveal row.
internal object ComposableSingletonsSwipeToRevealKt {
    /**
     * Renders nothing; the same shared instance is reused everywhere.
     */
    internal val lambda1935883679: @Composable RowScope.() -> Unit = {}
}
