/*
 * Draws text with a colored outline by stacking two bold, centered Text composables in a Box. A
 * stroked copy in the outline color goes underneath and a filled copy goes on top. The Int
 * overload turns the jewel count into a string through a string resource and passes it to the
 * String overload, which does all of the drawing.
 */
package com.obledex.app.feature.shop.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.foundation.R

/**
 * Formats jewels with the integer_label resource and hands the result to the String overload, so
 * both overloads draw the same outline.
 */
@Composable
fun JewelsOutlinedText(
    jewels: Int,
    modifier: Modifier = Modifier,
    style: TextStyle = EloTheme.typography.h4,
) {
    JewelsOutlinedText(
        text = stringResource(R.string.integer_label, jewels),
        modifier = modifier,
        style = style,
    )
}

@Composable
fun JewelsOutlinedText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = EloTheme.typography.h4,
    textColor: Color = Color.White,
    outlineColor: Color = Color(0xB3C52BFF),
) {
    val density = LocalDensity.current
    // Stroke widths are given in pixels, so 5dp is converted with the current density; at density
    // 2 this gives a 10px stroke.
    val strokeWidth = with(density) { 5.dp.toPx() }
    // Both children are centered in the same box, so their glyphs overlap, and the later child
    // draws on top of the earlier one.
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
    ) {
        // Stroked copy of the text drawn underneath to form the outline
        Text(
            text = text,
            color = outlineColor,
            style = style.copy(
                drawStyle = Stroke(
                    width = strokeWidth,
                    miter = strokeWidth * 0.8333333f,
                    join = StrokeJoin.Round,
                ),
            ),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // This uses the same text, style, weight and alignment as the stroked layer so the glyphs
        // line up. Because it is drawn last, the fill covers the inner half of the stroke and only
        // the outer part shows as an outline.
        Text(
            text = text,
            color = textColor,
            style = style,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}
