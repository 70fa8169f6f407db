/*
 * Holds the checkbox box color as a State whose value never changes.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal class EloCheckboxColorsBoxColor(
    override val value: Color
) : State<Color>
