/*
 * Supplies app-themed switch colors by overriding three Material default slots with theme colors,
 * keeping every other default.
 */
package com.obledex.app.compose.ui.settings

import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.EloTheme

object EloSwitchDefaults {
    /**
     * Must be composable because it reads colors from the current theme.
     */
    @Composable
    fun colors(): SwitchColors = SwitchDefaults.colors(
        checkedThumbColor = EloTheme.colors.primaryColor,
        uncheckedThumbColor = EloTheme.colors.neutralLightColor,
        uncheckedTrackColor = EloTheme.colors.neutralDarkColor
    )
}
