/*
 * Renders a centered headline and subline from string resource IDs in the theme's neutral dark
 * color. It emits two Text calls without its own container, so the caller's parent layout decides
 * how they stack.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme

@Composable
fun GameProfileActionDescription(@StringRes headline: Int, @StringRes subline: Int) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    // The headline uses button typography with a 30dp gap above it.
    Text(text = stringResource(headline),
        modifier = Modifier.padding(top = 30.dp),
        color = colors.neutralDarkColor,
        textAlign = TextAlign.Center,
        style = typography.button
    )
    // The subline uses the smaller caption style, inset 45dp on each side.
    Text(text = stringResource(subline),
        modifier = Modifier.padding(horizontal = 45.dp, vertical = 15.dp),
        color = colors.neutralDarkColor,
        textAlign = TextAlign.Center,
        style = typography.caption
    )
}
