/*
 * Mirrors the Material 3 window width size class as an app enum with the same three buckets.
 */
package com.obledex.app.compose.ui

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass as MaterialWindowWidthSizeClass

enum class WindowWidthSizeClass {
    Compact,
    Medium,
    Expanded;

    companion object {
        /**
         * Medium and Expanded map by name; any other Material value, Compact included, becomes
         * Compact.
         */
        fun valueOf(value: MaterialWindowWidthSizeClass): WindowWidthSizeClass {
            return when (value) {
                MaterialWindowWidthSizeClass.Medium -> Medium
                MaterialWindowWidthSizeClass.Expanded -> Expanded
                else -> Compact
            }
        }
    }
}
