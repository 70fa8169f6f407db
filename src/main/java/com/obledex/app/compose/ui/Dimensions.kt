/*
 * Groups corner radius, stroke width and indicator size values for theming.
 */
package com.obledex.app.compose.ui

import androidx.compose.ui.unit.Dp

data class Dimensions(
    val cardBorderRadius: Dp,
    val progressIndicatorStrokeWidth: Dp,
    val loadingIndicatorSize: Dp
)
