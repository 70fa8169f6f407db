/*
 * Collects fixed dialog measurements in one place so dialogs can share the same inner padding,
 * outer margins, corner rounding and shadow elevation.
 */
package com.obledex.app.compose.ui.dialog

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object EloDialogDefaults {
    val contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp, vertical = 24.dp)
    val margins: PaddingValues = PaddingValues(horizontal = 40.dp, vertical = 40.dp)
    val shape: RoundedCornerShape = RoundedCornerShape(18.dp)
    val elevation: Dp = 20.dp
}
