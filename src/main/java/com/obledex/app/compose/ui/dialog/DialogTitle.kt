/*
 * Renders a dialog heading in the theme's subtitle1 style, passing the caller's modifier straight
 * through to Text.
 */
package com.obledex.app.compose.ui.dialog

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obledex.app.compose.ui.EloTheme

@Composable
fun DialogTitle(
    text: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = text,
        modifier = modifier,
        style = EloTheme.typography.subtitle1
    )
}
