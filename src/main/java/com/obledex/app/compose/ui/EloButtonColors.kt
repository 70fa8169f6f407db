/*
 * Colours buttons by enabled state: the interface returns Compose state, and the default picks
 * between two fixed brushes or colours.
 */
package com.obledex.app.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

interface EloButtonColors {

    @Composable
    fun backgroundColor(enabled: Boolean): State<Brush>

    @Composable
    fun contentColor(enabled: Boolean): State<Color>
}

/**
 * Solid or gradient backgrounds and content colours for the enabled and disabled states.
 */
internal class EloDefaultButtonColors(
    private val backgroundColor: Brush,
    private val disabledBackgroundColor: Brush,
    private val contentColor: Color,
    private val disabledContentColor: Color
) : EloButtonColors {

    /**
     * rememberUpdatedState keeps the same State across recompositions and only updates its value
     * when enabled flips.
     */
    @Composable
    override fun backgroundColor(enabled: Boolean): State<Brush> =
        rememberUpdatedState(if (enabled) backgroundColor else disabledBackgroundColor)

    /**
     * Same pattern as the background, choosing the content colour instead.
     */
    @Composable
    override fun contentColor(enabled: Boolean): State<Color> =
        rememberUpdatedState(if (enabled) contentColor else disabledContentColor)
}
