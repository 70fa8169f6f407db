/*
 * Renders a dialog's body text in the theme's body2 style.
 */
package com.obledex.app.compose.ui.dialog

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.LineBreak

import com.obledex.app.compose.ui.EloTheme

@Composable
fun DialogMessage(
    text: String,
    modifier: Modifier = Modifier
) {
    // Paragraph line breaking trades speed for more even line lengths, which suits multi-line
    // message text.
    Text(
        text = text,
        modifier = modifier,
        style = EloTheme.typography.body2.copy(lineBreak = LineBreak.Paragraph)
    )
}
