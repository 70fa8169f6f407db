/*
 * Renders a headline with an optional subline stacked beneath it, both centered and padded 12 dp
 * on each side. Each line takes its style and color from the parameters, which default to EloTheme
 * values.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun Headline(
    headline: String,
    modifier: Modifier = Modifier,
    subline: String? = null,
    headlineTextStyle: TextStyle = EloTheme.typography.subtitle1,
    headlineColor: Color = EloTheme.colors.contentColor,
    sublineTextStyle: TextStyle = EloTheme.typography.caption,
    sublineColor: Color = EloTheme.colors.neutralDarkColor
) {
    // The caller's modifier is extended with fillMaxWidth, so the column always spans the
    // available width and the centered text alignment has room to act.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = headline,
            modifier = Modifier.padding(start = 12.dp, end = 12.dp),
            color = headlineColor,
            textAlign = TextAlign.Center,
            style = headlineTextStyle
        )
        // When subline is null no second Text is emitted, so the column holds only the headline.
        if (subline != null) {
            Text(
                text = subline,
                modifier = Modifier.padding(start = 12.dp, end = 12.dp),
                color = sublineColor,
                textAlign = TextAlign.Center,
                style = sublineTextStyle
            )
        }
    }
}
