package com.obledex.app.game.manualcard.view

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

// Draws the content and darkens it with a translucent black overlay
internal val DimContentScrim = fun ContentDrawScope.() {
    drawContent()
    // Drawn after drawContent so the 40% black overlay sits on top.
    drawRect(Color.Black, alpha = 0.4f)
}
