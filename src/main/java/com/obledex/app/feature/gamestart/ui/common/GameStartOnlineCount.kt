/*
 * Shows a count in a coloured caption, led by a filled circle of the same colour. The circle is
 * inline content: the "badge" key added to the annotated string must match the key in Text's
 * inlineContent map, or the dot is not drawn.
 */
package com.obledex.app.feature.gamestart.ui.common

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.foundation.R

@Composable
fun GameStartOnlineCount(
    onlineCount: Int,
    onlineColor: Color,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = EloTheme.typography.caption,
    fontWeight: FontWeight = FontWeight.Bold,
    @StringRes onlineCountTextResource: Int = R.string.integer_label
) {
    // A zero or negative count, or an unspecified colour, emits nothing at all.
    if (onlineCount > 0 && onlineColor != Color.Unspecified) {
        // Dot and its placeholder scale with the text's font size
        val dotSize = textStyle.fontSize * 0.61538464f
        // The placeholder is wider than the dot, which leaves a gap before the number. For
        // example, a 13.sp font gives an 8.sp dot in a 10.sp-wide slot.
        val placeholder = Placeholder(
            width = textStyle.fontSize * 0.7692308f,
            height = dotSize,
            placeholderVerticalAlign = PlaceholderVerticalAlign.AboveBaseline
        )
        val onlineBadge = InlineTextContent(placeholder) {
            // dotSize.value.dp reuses the raw sp number as dp, so the Box size does not follow
            // font scaling.
            Box(modifier = Modifier
                .background(onlineColor, CircleShape)
                .size(dotSize.value.dp)
            )
        }
        Text(
            text = buildAnnotatedString {
                appendInlineContent("badge")
                // The string resource is formatted with onlineCount as its only argument.
                append(stringResource(onlineCountTextResource, onlineCount))
            },
            modifier = modifier,
            color = onlineColor,
            fontWeight = fontWeight,
            inlineContent = mapOf(
                "badge" to onlineBadge
            ),
            style = textStyle
        )
    }
}
