/*
 * Renders a centered list header: a headline and, when a subline is given, a smaller line beneath
 * it, stacked in a full-width column. There are two overloads. One takes plain strings and lets
 * callers choose the text styles. The other takes AnnotatedString and always uses the theme's
 * subtitle1 and caption styles. Both take their default colors from EloTheme and add 24dp of
 * vertical padding unless paddingValues is overridden.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The color and style defaults are read from EloTheme when the call is composed, so they follow
 * the current theme.
 */
@Composable
public fun ListHeaderView(
    headline: String,
    modifier: Modifier = Modifier,
    subline: String? = null,
    headlineTextStyle: TextStyle = EloTheme.typography.subtitle1,
    headlineColor: Color = EloTheme.colors.contentColor,
    sublineTextStyle: TextStyle = EloTheme.typography.caption,
    sublineColor: Color = EloTheme.colors.neutralDarkColor,
    paddingValues: PaddingValues = PaddingValues(
        horizontal = 0.dp,
        vertical = 24.dp
    ),
) {
    // Padding comes before fillMaxWidth, so the column fills the width left inside paddingValues.
    // The default adds no horizontal space and 24dp above and below.
    Column(
        modifier = modifier
            .padding(paddingValues)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 12dp horizontal inset is added on top of paddingValues. Centered text that wraps
        // therefore never touches the column edges.
        Text(
            text = headline,
            modifier = Modifier.padding(horizontal = 12.dp),
            color = headlineColor,
            textAlign = TextAlign.Center,
            style = headlineTextStyle,
        )

        // A null subline leaves out the second Text completely, so no empty line or spacing is
        // reserved.
        if (subline != null) {
            Text(
                text = subline,
                modifier = Modifier.padding(horizontal = 12.dp),
                color = sublineColor,
                textAlign = TextAlign.Center,
                style = sublineTextStyle,
            )
        }
    }
}

/**
 * Span styles inside the annotated strings are layered over the fixed subtitle1 and caption base
 * styles.
 */
@Composable
public fun ListHeaderView(
    headline: AnnotatedString,
    modifier: Modifier = Modifier,
    subline: AnnotatedString? = null,
    headlineColor: Color = EloTheme.colors.contentColor,
    sublineColor: Color = EloTheme.colors.neutralDarkColor,
    paddingValues: PaddingValues = PaddingValues(
        horizontal = 0.dp,
        vertical = 24.dp
    ),
) {
    Column(
        modifier = modifier
            .padding(paddingValues)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = headline,
            modifier = Modifier.padding(horizontal = 12.dp),
            color = headlineColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1,
        )

        if (subline != null) {
            Text(
                text = subline,
                modifier = Modifier.padding(horizontal = 12.dp),
                color = sublineColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.caption,
            )
        }
    }
}
