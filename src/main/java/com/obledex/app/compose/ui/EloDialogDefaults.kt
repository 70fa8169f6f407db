/*
 * Shared dialog styling values: inner content padding, outer horizontal margins, corner rounding
 * and elevation, all in dp.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object EloDialogDefaults {
    val contentPadding = PaddingValues(horizontal = 24.dp, vertical = 15.dp)
    val margins = PaddingValues(horizontal = 40.dp)
    val shape = RoundedCornerShape(18.dp)
    val elevation = 20.dp
}
