package com.obledex.app.compose.ui.symbols

import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

/**
 * Symbols that are drawn as one character of text.
 */
enum class Symbols(val text: String) {
    FingerPointer("\uD83D\uDC49")
}

/**
 * Draws the symbol centred in the space that the modifier gives.
 */
@Composable
fun Symbol(symbol: Symbols, modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(text = symbol.text, fontSize = 32.sp)
    }
}
