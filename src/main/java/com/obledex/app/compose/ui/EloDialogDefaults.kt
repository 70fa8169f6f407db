package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object EloDialogDefaults {
    val ContentPadding = PaddingValues(horizontal = 24.dp, vertical = 15.dp)
    /**
     * Horizontal only, so the vertical margin is zero.
     */
    val Margins = PaddingValues(horizontal = 40.dp)
    val Shape = RoundedCornerShape(18.dp)
    val Elevation = 20.dp
}
