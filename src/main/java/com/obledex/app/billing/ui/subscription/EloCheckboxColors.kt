/*
 * Supplies a Material CheckboxColors whose border, box and checkmark colors are fixed when the
 * object is built and ignore the enabled flag and toggle state.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.material.CheckboxColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.state.ToggleableState

internal class EloCheckboxColors(
    borderColor: Color,
    boxColor: Color,
    checkmarkColor: Color
) : CheckboxColors {

    /**
     * Each State is built once per instance, so every call returns the same object with the same
     * value.
     */
    private val borderColor: State<Color> = EloCheckboxColorsBorderColor(
        value = borderColor
    )
    private val boxColor: State<Color> = EloCheckboxColorsBoxColor(
        value = boxColor
    )
    private val checkmarkColor: State<Color> = EloCheckboxColorsCheckmarkColor(
        value = checkmarkColor
    )

    /**
     * Enabled and state are ignored, so a disabled or unchecked box looks the same as a checked
     * one.
     */
    @Composable
    override fun borderColor(enabled: Boolean, state: ToggleableState): State<Color> {
        return borderColor
    }

    @Composable
    override fun boxColor(enabled: Boolean, state: ToggleableState): State<Color> {
        return boxColor
    }

    @Composable
    override fun checkmarkColor(state: ToggleableState): State<Color> {
        return checkmarkColor
    }

}
