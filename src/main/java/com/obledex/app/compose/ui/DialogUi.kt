/*
 * Provides a modifier that paints a 75% opaque dark gray background.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * copy sets alpha outright, replacing the fully opaque FF channel.
 */
internal val darkenedBackgroundColor = Color(0xFF404040).copy(alpha = 0.75f)

internal fun Modifier.darkenBackground() = background(darkenedBackgroundColor)
