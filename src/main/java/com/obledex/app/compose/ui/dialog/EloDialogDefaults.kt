package com.obledex.app.compose.ui.dialog

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shared dialog metrics; ContentPadding and Margins each apply one value, 24dp or 40dp, to all
 * sides.
 */
object EloDialogDefaults {
    val ContentPadding: PaddingValues = PaddingValues(horizontal = 24.dp, vertical = 24.dp)
    val Margins: PaddingValues = PaddingValues(horizontal = 40.dp, vertical = 40.dp)
    val Shape: RoundedCornerShape = RoundedCornerShape(18.dp)
    val Elevation: Dp = 20.dp
}
