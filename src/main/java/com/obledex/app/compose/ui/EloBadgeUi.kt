/*
 * Defines a drawing modifier that fills a shape and can add an inset stroked border, and a set of
 * small badge composables built on it. Each text or icon badge applies the modifier before its
 * padding, so the fill and border cover the padding area and the content sits inside it. Passing a
 * null border width or border colour drops the border and falls back to a plain shaped background.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.ui.foundation.R
import kotlin.math.ceil

fun Modifier.badge(
    color: Color,
    border: Dp? = null,
    borderColor: Color? = null,
    shape: Shape = EloShapes.badge,
    adjustPadding: Boolean = false
): Modifier {
    // The badge is appended after the caller's chain, and the border branch is taken only when
    // both border and borderColor are non-null; a width with a null colour draws no border at all.
    return this then if (border != null && borderColor != null) {
        // onDrawBehind paints the fill and border before the node's own content, so text or icons
        // appear on top.
        Modifier.drawWithCache {
            onDrawBehind {
                val path = Path()
                path.addOutline(shape.createOutline(size, layoutDirection, this))
                drawPath(path = path, color)
                // Stroke is capped at half the smaller side so it never exceeds the badge
                val strokeWidth = minOf(ceil(border.toPx()), ceil(size.minDimension * .5f))
                // A stroke is centred on its path, so shifting by half the width keeps its outer
                // edge inside the bounds. With a 6px stroke the outline is built at size minus 6
                // and moved by 3px on each axis.
                val downscaledWidth = strokeWidth * .5f
                val offSet = Offset(downscaledWidth, downscaledWidth)
                val borderOutline = shape.createOutline(
                    size = Size(
                        size.width - strokeWidth,
                        size.height - strokeWidth
                    ),
                    layoutDirection = layoutDirection,
                    density = this
                )

                val borderPath = Path()
                borderPath.addOutline(borderOutline)
                withTransform({
                    translate(offSet.x, offSet.y)
                    // This enlarges the stroke by 5% around the draw area's centre, so the border
                    // can reach slightly past the layout bounds.
                    scale(1.05f, 1.05f, center)
                }) {
                    drawPath(path = borderPath, color = borderColor, style = Stroke(strokeWidth))
                }
            }
        }.then(if (adjustPadding) Modifier.padding(border) else Modifier)
    } else {
        Modifier.background(color, shape = shape)
    }
}

@Composable
fun NotificationBadge(
    modifier: Modifier = Modifier,
    color: Color = EloTheme.colors.primaryColor,
    borderColor: Color = EloTheme.colors.baseColor,
    borderWidth: Dp = 2.dp
) {
    // The Box has no content, so its size comes only from the modifier the caller passes in.
    Box(
        modifier = modifier.badge(color, borderWidth, borderColor, CircleShape)
    )
}

@Composable
fun NewOnEloBadge(modifier: Modifier = Modifier) {
    // Uses a plain background rather than badge, so this label has no border, and it has only
    // horizontal padding.
    Text(
        text = stringResource(id = R.string.new_user_label),
        modifier = modifier
            .background(
                EloTheme.colors.primaryColor,
                shape = EloShapes.smallBadge
            )
            .padding(horizontal = 2.dp),
        color = EloTheme.colors.baseColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.overline
    )
}

@Composable
fun NewBadgeBig(modifier: Modifier = Modifier) {
    // The explicit 12.dp rounded shape replaces the default badge shape, and the larger padding
    // gives a bigger pill than NewBadge.
    Text(
        text = stringResource(id = R.string.new_badge_label),
        modifier = modifier
            .badge(
                EloTheme.colors.onlineColor,
                2.dp,
                EloTheme.colors.baseColor,
                shape = RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        color = EloTheme.colors.baseColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.subtitle1
    )
}

@Composable
@NonRestartableComposable
fun NewBadge(
    modifier: Modifier = Modifier,
    badgeColor: Color = EloTheme.colors.onlineColor,
    borderColor: Color? = EloTheme.colors.baseColor,
    textColor: Color = EloTheme.colors.baseColor,
    textStyle: TextStyle = EloTheme.typography.subtitle2
) {
    // If borderColor is null, the badge is drawn as a plain filled shape without a border.
    Text(
        text = stringResource(id = R.string.new_badge_label),
        modifier = modifier
            .badge(
                badgeColor,
                2.dp,
                borderColor,
                shape = EloShapes.badge
            )
            .padding(horizontal = 6.dp, vertical = 4.dp),
        color = textColor,
        textAlign = TextAlign.Center,
        style = textStyle
    )
}

@Composable
fun NewBadgeSmall(modifier: Modifier = Modifier) {
    // This matches NewBadge's defaults except that the text style is fixed to overlineBold.
    Text(
        text = stringResource(id = R.string.new_badge_label),
        modifier = modifier
            .badge(
                EloTheme.colors.onlineColor,
                2.dp,
                EloTheme.colors.baseColor,
                shape = EloShapes.badge
            )
            .padding(horizontal = 6.dp, vertical = 4.dp),
        color = EloTheme.colors.baseColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.overlineBold
    )
}

/**
 * The text default is read from resources at the call site, so a caller can pass any other label.
 */
@Composable
fun EloPlusBadge(
    modifier: Modifier = Modifier,
    text: String = stringResource(id = R.string.elo_plus_label),
    borderColor: Color? = EloTheme.colors.baseColor,
) {
    // As with NewBadge, a null borderColor removes the border.
    Text(
        text = text,
        modifier = modifier
            .badge(
                EloTheme.colors.premiumColor1,
                2.dp,
                borderColor,
                shape = EloShapes.badge
            )
            .padding(horizontal = 6.dp, vertical = 4.dp),
        color = EloTheme.colors.premiumContentColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.overlineBold
    )
}

@Composable
fun FreeBadge(
    modifier: Modifier = Modifier,
    text: String = stringResource(id = R.string.free_badge_label),
    textColor: Color = EloTheme.colors.baseColor,
    badgeColor: Color = EloTheme.colors.onlineColor,
    borderColor: Color = EloTheme.colors.baseColor,
) {
    // borderColor is non-null here, so this badge always gets the 2.dp border.
    Text(
        text = text,
        modifier = modifier
            .badge(
                badgeColor,
                2.dp,
                borderColor,
                shape = EloShapes.badge
            )
            .padding(horizontal = 6.dp, vertical = 4.dp),
        color = textColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.overlineBold
    )
}

@Composable
fun GameOfTheWeekBadge(
    modifier: Modifier = Modifier,
    borderColor: Color = EloTheme.colors.baseColor,
    size: Dp = 24.dp
) {
    // The size is applied before badge, so the fill spans the full square, and the 4.dp padding
    // then insets the star within it. With no shape passed, the default badge shape from EloShapes
    // is used.
    Icon(
        painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_star_filled),
        contentDescription = null,
        modifier = modifier
            .size(size)
            .badge(EloTheme.colors.neutralDarkColor, 2.dp, borderColor)
            .padding(4.dp),
        tint = EloTheme.colors.baseColor
    )
}

@Composable
fun BookmarkBadge(
    modifier: Modifier = Modifier,
    borderColor: Color = EloTheme.colors.baseColor,
    size: Dp = 24.dp
) {
    // This has the same layout as GameOfTheWeekBadge, with a different icon and fill colour.
    Icon(
        painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_favorite_filled),
        contentDescription = null,
        modifier = modifier
            .size(size)
            .badge(EloTheme.colors.secondaryColor, 2.dp, borderColor)
            .padding(4.dp),
        tint = EloTheme.colors.baseColor
    )
}
