/*
 * Returns a copy of the color that keeps its red, green and blue and replaces only the alpha.
 */
package com.obledex.app.compose.ui

import androidx.compose.ui.graphics.Color

fun Color.withAlpha(alpha: Float): Color = Color(red, green, blue, alpha)
