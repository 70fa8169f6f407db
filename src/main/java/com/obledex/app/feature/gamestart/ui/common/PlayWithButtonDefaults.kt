/*
 * Maps the window's width size class to button dimensions: icon size and content padding each
 * switch on the width class, and any class other than Medium or Expanded gets the smallest values,
 * while the corner shape stays fixed.
 */
package com.obledex.app.feature.gamestart.ui.common

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.WindowSizeClass
import com.obledex.app.compose.ui.WindowWidthSizeClass

internal object PlayWithButtonDefaults {

    fun iconSize(windowSizeClass: WindowSizeClass): Dp {
        return when (windowSizeClass.widthSizeClass) {
            WindowWidthSizeClass.Medium -> 65.dp
            WindowWidthSizeClass.Expanded -> 80.dp
            else -> 50.dp
        }
    }

    /**
     * Medium and Expanded give identical padding, so only the fallback branch differs, halving the
     * vertical padding to 6 dp.
     */
    fun contentPadding(windowSizeClass: WindowSizeClass): PaddingValues {
        return when (windowSizeClass.widthSizeClass) {
            WindowWidthSizeClass.Medium -> PaddingValues(horizontal = 12.dp, vertical = 12.dp)
            WindowWidthSizeClass.Expanded -> PaddingValues(horizontal = 12.dp, vertical = 12.dp)
            else -> PaddingValues(horizontal = 12.dp, vertical = 6.dp)
        }
    }

    val Shape = RoundedCornerShape(18.dp)
}
