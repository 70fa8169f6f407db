/*
 * Builds radio button colors from the current EloTheme, so it must be called during composition.
 */
package com.obledex.app.compose.ui

import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.runtime.Composable

@Composable
fun defaultRadioButtonColors(): RadioButtonColors {
    // The disabled color reuses the unselected color at 30% alpha.
    return RadioButtonDefaults.colors(
        selectedColor = EloTheme.colors.contentColor,
        unselectedColor = EloTheme.colors.neutralDarkColor,
        disabledColor = EloTheme.colors.neutralDarkColor.copy(alpha = 0.3f)
    )
}
