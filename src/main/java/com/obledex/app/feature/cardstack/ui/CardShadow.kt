package com.obledex.app.feature.cardstack.ui

import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp

/**
 * Provides the card shadow as a painter along with the effective padding that the shadow
 * causes.
 */
data class CardShadow(
    val painter: Painter,
    val paddingTop: Dp,
    val height: Dp
)
