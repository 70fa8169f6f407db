/*
 * Holds a keyboard offset in pixels as Compose state and converts it to Dp using the current
 * screen density.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

class KeyboardInsets {
    /**
     * Only code in this module can set this value, and readers recompose when it changes.
     */
    var top by mutableStateOf(0)
        internal set

    @Composable
    fun toPaddingValues(): PaddingValues = PaddingValues(
        bottom = with(LocalDensity.current) { top.toDp() },
    )

    @Composable
    fun topToDp(): Dp = with(LocalDensity.current) { top.toDp() }
}
