/*
 * Builds a top app bar that draws its surface behind the status bar and pushes its content down by
 * the status-bar inset. The first Toolbar overload wraps free-form Box content with a minimum
 * height. The second has a fixed height, draws an optional background composable, and places
 * leading, content and trailing slots through ToolbarHeading. ToolbarBackButton and ToolbarTitle
 * are small pieces meant for those slots.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

@Composable
fun Toolbar(
    contentColor: Color = EloTheme.colors.contentColor,
    background: Brush = SolidColor(EloTheme.colors.baseColor),
    elevation: Dp = 10.dp,
    content: @Composable BoxScope.() -> Unit
) {
    // The surface spans the full bar, while the inner Box is padded down by this inset so the
    // content sits below the status bar.
    val topPadding: Dp = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    EloSurface(
        background = background,
        modifier = Modifier.fillMaxWidth(),
        contentColor = contentColor,
        elevation = elevation
    ) {
        Box(
            modifier = Modifier
                .padding(top = topPadding)
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}

@Composable
fun Toolbar(
    contentColor: Color = EloTheme.colors.contentColor,
    content: @Composable (BoxScope.() -> Unit)? = null,
    leading: @Composable (RowScope.() -> Unit)? = null,
    trailing: @Composable (RowScope.() -> Unit)? = null,
    background: @Composable (() -> Unit)? = null,
    elevation: Dp = 10.dp
) {
    val topPadding: Dp = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // When a background composable is supplied, the surface colour is transparent so that
    // composable can show instead of the theme base colour.
    val surfaceColor = if (background == null) EloTheme.colors.baseColor else Color.Transparent
    // The height is fixed at 56dp plus the inset, so a 24dp inset gives an 80dp bar regardless of
    // the slot contents.
    EloSurface(
        color = surfaceColor,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp + topPadding),
        contentColor = contentColor,
        elevation = elevation,
    ) {
        // This is emitted before the heading inside the surface.
        background?.invoke()
        ToolbarHeading(
            modifier = Modifier.padding(top = topPadding),
            content = content,
            leading = leading,
            trailing = trailing
        )
    }
}

@Composable
fun ToolbarHeading(
    modifier: Modifier = Modifier,
    content: @Composable (BoxScope.() -> Unit)? = null,
    leading: @Composable (RowScope.() -> Unit)? = null,
    trailing: @Composable (RowScope.() -> Unit)? = null,
) {
    val sideMargin = 15.dp
    // Content gets a wider start margin when there is no leading slot
    val contentStartMargin = if (leading == null) 41.dp else sideMargin
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = sideMargin, end = sideMargin)
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading?.invoke(this)
        // Without content there is no weighted Box, so with Arrangement.Start the trailing slot
        // follows directly after the leading slot.
        if (content != null) {
            // With no leading slot, the 15dp row padding plus the 41dp start margin places content
            // 56dp from the edge. The weight gives the Box all remaining width, pushing trailing
            // to the end.
            Box(
                modifier = Modifier
                    .padding(start = contentStartMargin, end = sideMargin)
                    .weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                content()
            }
        }
        trailing?.invoke(this)
    }
}

@Composable
fun ToolbarBackButton(
    iconResId: Int = R.drawable.icon_arrow_back,
    onClick: () -> Unit
) {
    EloIconButton(
        painter = painterResource(iconResId),
        tint = Color.Unspecified,
        onClick = onClick
    )
}

@Composable
fun ToolbarTitle(text: String) {
    Text(
        text = text,
        style = EloTheme.typography.subtitle1,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
