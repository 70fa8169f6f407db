/*
 * Renders a centered headline row with an optional 24dp badge placed before the text, plus a
 * filled favorite icon drawn on a shaped, bordered badge. Headline chooses the badge from
 * HeadlineBadge. BookmarkBadge2 sizes the icon, has badge2 paint the shape behind it, and then
 * pads the glyph inward. badge2 either paints a plain shaped background or uses a cached draw that
 * fills the outline and strokes an inset copy of it.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameOfTheWeekBadge
import com.obledex.app.ui.assets.R
import kotlin.math.ceil
import kotlin.math.min

@Composable
internal fun Headline(text: String, modifier: Modifier = Modifier, badge: HeadlineBadge? = null) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null badge emits no child, so the 8dp spacing only applies when a badge sits next to
        // the text.
        when (badge) {
            HeadlineBadge.GameOfTheWeek -> GameOfTheWeekBadge(size = 24.dp)
            HeadlineBadge.Favorite -> BookmarkBadge2(size = 24.dp)
            null -> Unit
        }

        Text(
            text = text,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1,
        )
    }
}


@Composable
fun BookmarkBadge2(
    modifier: Modifier = Modifier,
    borderColor: Color = EloTheme.colors.baseColor,
    size: Dp = 24.dp,
) {
    // Modifier order matters here: size fixes the box, badge2 draws behind that whole box, and the
    // later 4dp padding shrinks only the icon content, so the glyph sits inset inside the shape.
    Icon(
        painter = painterResource(R.drawable.icon_favorite_filled),
        contentDescription = null,
        modifier = modifier
            .size(size)
            .badge2(EloTheme.colors.secondaryColor, 2.dp, borderColor)
            .padding(4.dp),
        tint = EloTheme.colors.baseColor,
    )
}

/**
 * Both border and borderColor must be non-null for the stroked path to be used. Otherwise only the
 * fill is drawn through background. When adjustPadding is set, padding equal to the border is
 * added after the drawing modifier.
 */
private fun Modifier.badge2(
    color: Color,
    border: Dp? = null,
    borderColor: Color? = null,
    shape: Shape = EloShapes.badge,
    adjustPadding: Boolean = false,
): Modifier {
    val modifier = if (border != null && borderColor != null) {
        drawWithCache {
            onDrawBehind {
                val outlineSpec = shape.createOutline(size, layoutDirection, this)
                drawPath(Path().apply { addOutline(outlineSpec) }, color)

                val minWidthOrHeight = this.size.minDimension

                // The stroke is rounded up to whole pixels and capped at half the shorter side.
                // For example, 2dp at density 2.625 is 5.25, which rounds to 6px; on a 63px box
                // the cap ceil(31.5)=32 does not bind.
                val strokeSize = min(ceil(border.toPx()), ceil(minWidthOrHeight * 0.5f))
                // The outline is shrunk by one full stroke and shifted by half a stroke, which
                // centers the stroke so its outer edge reaches the box edge.
                val topLeft = Offset(strokeSize * 0.5f, strokeSize * 0.5f)

                val borderWidth = size.width - strokeSize
                val borderHeight = size.height - strokeSize

                val borderSpec = shape.createOutline(Size(borderWidth, borderHeight), layoutDirection, this)
                val path = Path().apply {
                    addOutline(borderSpec)
                }

                // Saving and restoring in finally undoes the translate and scale, and resets the
                // draw size, even if drawing throws. Without this, later draws would inherit the
                // transform.
                val sizeBefore = drawContext.size
                drawContext.canvas.save()
                try {
                    with(drawContext.transform) {
                        translate(topLeft.x, topLeft.y)
                        // After the shift, the border path is enlarged by 5% around the draw
                        // area's center.
                        scale(1.05f, 1.05f, center)
                        this@onDrawBehind.drawPath(path, borderColor, style = Stroke(width = strokeSize))
                    }
                } finally {
                    drawContext.canvas.restore()
                    drawContext.size = sizeBefore
                }
            }
        }.then(if (adjustPadding) Modifier.padding(border) else Modifier)
    } else Modifier.background(color, shape)

    return then(modifier)
}
