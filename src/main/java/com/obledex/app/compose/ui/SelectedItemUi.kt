/*
 * When selected is true, paints a faint fill and a 1 dp outline of the given shape under the
 * element's content; when false, adds an empty modifier.
 */
package com.obledex.app.compose.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.unit.dp

fun Modifier.selected(
    selected: Boolean,
    color: Color,
    shape: Shape = EloSelectionDefaults.shape,
) = then(
    if (selected) {
        Modifier.drawWithContent {
            val outline = shape.createOutline(size, layoutDirection, this)
            drawOutline(outline, color, alpha = 0.05f)
            drawOutline(outline, color, style = Stroke(1.dp.toPx()))
            // Called last so the children draw over the highlight.
            drawContent()
        }
    } else Modifier,
)
