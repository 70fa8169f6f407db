package com.obledex.app.compose.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Single source of truth for the app-wide **selection** indicator. Centralised here so the shape and
 * the default colour can be tuned in one place rather than hard-coded at the call site.
 */
object EloSelectionDefaults {

    /** Rounded-rectangle indicator around the selected item. */
    val shape: RoundedCornerShape = RoundedCornerShape(12.dp)

    /**
     * Default selection colour — the theme's primary light colour.
     */
    @Composable
    fun color(): Color = EloTheme.colors.primaryLightColor
}
