/*
 * Renders a count as centred text on a filled, bordered badge shape, formatting the number through
 * a string resource.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.ui.foundation.R

@Composable
internal fun CounterBadge(
    count: Int,
    color: Color,
    modifier: Modifier = Modifier,
    borderColor: Color = EloTheme.colors.neutralLightColor
) {
    // Modifier order matters: minimum size, fill and border wrap the padding, so the 3 by 1 dp
    // padding sits inside the border and a one-digit count still gets at least a 16 by 14 dp
    // badge.
    Text(
        text = stringResource(R.string.integer_label, count),
        modifier = modifier
            .defaultMinSize(16.dp, 14.dp)
            .background(color, TitleShape)
            .border(2.dp, borderColor, TitleShape)
            .padding(horizontal = 3.dp, vertical = 1.dp),
        color = EloTheme.colors.baseColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.overlineBold
    )
}
