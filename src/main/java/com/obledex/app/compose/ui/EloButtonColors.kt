package com.obledex.app.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Background is a Brush rather than a Color, so gradients can fill buttons.
 */
internal interface EloButtonColors {

    @Composable
    fun backgroundColor(enabled: Boolean): State<Brush>

    @Composable
    fun contentColor(enabled: Boolean): State<Color>
}
