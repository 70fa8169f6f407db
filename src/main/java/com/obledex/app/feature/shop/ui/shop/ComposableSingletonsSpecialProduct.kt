package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * Draws nothing for either Boolean value, so the product shows with no overlay.
 */
public object ComposableSingletonsSpecialProductKt {
    /**
     * Empty overlay used when no other overlay is given.
     */
    internal val `lambda$_1837340786`: @Composable BoxScope.(Boolean) -> Unit =
            { }
}
