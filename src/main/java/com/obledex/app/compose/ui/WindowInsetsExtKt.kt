/*
 * Returns how far the keyboard inset reaches past the navigation bar inset, clamped at zero and
 * zero with no keyboard, as Dp or as raw pixels, so content can be padded above the keyboard.
 */
@file:JvmName("WindowInsetsExtKt")

package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable
fun imePadding(): Dp {
    val density = LocalDensity.current
    val imeHeight = WindowInsets.ime.getBottom(density)

    // With a 900 px keyboard inset and a 120 px navigation bar this is 780 px, or 260.dp at
    // density 3.
    return with(density) {
        (if (imeHeight > 0) (imeHeight - WindowInsets.navigationBars.getBottom(density)).coerceAtLeast(0) else 0).toDp()
    }
}

@Composable
fun imePaddingPx(): Int {
    val density = LocalDensity.current
    val imeHeight = WindowInsets.ime.getBottom(density)

    return if (imeHeight > 0) (imeHeight - WindowInsets.navigationBars.getBottom(density)).coerceAtLeast(0) else 0
}
