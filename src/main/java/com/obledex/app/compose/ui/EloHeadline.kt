/*
 * Lays out a screen headline as a column: the caller's title row, tinted in the theme's content
 * colour, sits above one description line drawn in the neutral dark colour and body2 style.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A screen's headline: a row with the title content, and a description below it.
 */
@Composable
fun EloHeadline(
    description: String,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    // Full width with 15 dp on both sides, so the title row and the description start at the same
    // inset.
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 15.dp)) {
        // Text and Icon inside the caller's content pick up the theme content colour from here
        // without setting it; the description is outside this provider and sets its own colour.
        CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
            // Title items are centred vertically, so an icon and text of different heights line
            // up.
            Row(verticalAlignment = Alignment.CenterVertically, content = content)
        }
        Text(
            text = description,
            modifier = Modifier.padding(top = 4.dp),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.body2
        )
    }
}
