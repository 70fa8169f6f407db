/*
 * Mirrors the Material 3 window height size class as an app enum with the same three buckets.
 */
package com.obledex.app.compose.ui

import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass as MaterialWindowHeightSizeClass

enum class WindowHeightSizeClass {
    Compact,
    Medium,
    Expanded;

    companion object {
        /**
         * Medium and Expanded map by name; any other Material value, Compact included, becomes
         * Compact.
         */
        fun valueOf(value: MaterialWindowHeightSizeClass): WindowHeightSizeClass {
            return when (value) {
                MaterialWindowHeightSizeClass.Medium -> Medium
                MaterialWindowHeightSizeClass.Expanded -> Expanded
                else -> Compact
            }
        }
    }
}
