/*
 * Picks the spacing between items by window width class: 12 dp for Medium and Expanded, and 6 dp
 * for any other width class.
 */
package com.obledex.app.feature.gamestart.ui.common

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.WindowSizeClass
import com.obledex.app.compose.ui.WindowWidthSizeClass

object PlayWithDefaults {

    fun itemSpacing(windowSizeClass: WindowSizeClass): Dp {
        return when (windowSizeClass.widthSizeClass) {
            WindowWidthSizeClass.Medium -> 12.dp
            WindowWidthSizeClass.Expanded -> 12.dp
            else -> 6.dp
        }
    }
}
