/*
 * Draws a banner 75dp high with a headline, a subline and an optional trailing icon, and picks one
 * of two layouts from the current window width class. The Color overload wraps its background in a
 * SolidColor and hands off to the Brush overload. That overload provides the content color and
 * then calls ExpandedLayout for Expanded width or DefaultLayout for any other width. Both layouts
 * share the same height, background and padding rules. They differ in how the text is aligned and
 * where the icon sits.
 */
package com.obledex.app.compose.ui.banner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.WindowWidthSizeClass

/**
 * The default colors come from EloTheme, so callers who pass nothing get the theme's primary light
 * background and content color.
 */
@Composable
fun DefaultBanner(
    headline: String,
    subline: String,
    modifier: Modifier = Modifier,
    backgroundColor: Color = EloTheme.colors.primaryLightColor,
    contentColor: Color = EloTheme.colors.contentColor,
    icon: (@Composable () -> Unit)? = null
) {
    DefaultBanner(
        headline = headline,
        subline = subline,
        modifier = modifier,
        background = SolidColor(backgroundColor),
        contentColor = contentColor,
        icon = icon
    )

}

@Composable
fun DefaultBanner(
    headline: String,
    subline: String,
    modifier: Modifier = Modifier,
    background: Brush,
    contentColor: Color,
    icon: (@Composable () -> Unit)? = null
) {
    val expanded = LocalWindowSizeClass.current.widthSizeClass == WindowWidthSizeClass.Expanded
    // The color is provided as a composition local, not passed down, so both Text calls and any
    // icon that reads LocalContentColor pick it up.
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        if (expanded) {
            ExpandedLayout(headline, subline, background, icon, modifier)
        } else {
            DefaultLayout(headline, subline, background, icon, modifier)
        }
    }
}

@Composable
private fun DefaultLayout(
    headline: String,
    subline: String,
    background: Brush,
    icon: (@Composable() () -> Unit)?,
    modifier: Modifier = Modifier
) {
    // The background comes before the padding, so the brush fills the whole 75dp area. The end
    // padding drops from 20dp to 15dp when an icon is shown.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(75.dp)
            .background(background)
            .padding(
                start = 20.dp,
                end = if (icon != null) 15.dp else 20.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 6dp end padding keeps the texts off the icon. With no icon it is 0.
        Column(
            modifier = Modifier.padding(end = if (icon != null) 6.dp else 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = headline, style = EloTheme.typography.button)
            Text(text = subline, style = EloTheme.typography.caption)
        }
        // The weighted spacer takes all leftover width, which pushes the icon to the end edge.
        Spacer(Modifier.weight(1f))
        icon?.invoke()
    }
}

@Composable
private fun ExpandedLayout(
    headline: String,
    subline: String,
    background: Brush,
    icon: (@Composable() () -> Unit)?,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(75.dp)
            .background(background)
            .padding(
                start = 20.dp,
                end = if (icon != null) 15.dp else 20.dp
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Box children overlap, so the 40dp side padding keeps the centered text clear of the icon
        // pinned at CenterEnd.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = headline, style = EloTheme.typography.button)
            Text(text = subline, style = EloTheme.typography.caption)
        }
        // This wrapper Box lets the icon take its own CenterEnd alignment instead of the parent's
        // TopStart.
        Box(
            modifier = Modifier.align(Alignment.CenterEnd),
        ) {
            icon?.invoke()
        }
    }
}
