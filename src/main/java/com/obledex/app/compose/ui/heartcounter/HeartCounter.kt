/*
 * Draws a filled favourite icon, tinted with the theme's warningColor2, together with a count
 * formatted by the integer_label string. The icon and count are laid out either side by side in a
 * row or stacked in a column.
 */
package com.obledex.app.compose.ui.heartcounter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme

/**
 * Row form: an 18dp icon with the number 4dp to its right, both centred vertically.
 */
@Composable
fun HorizontalHeartCounter(
    count: Int,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null, so accessibility services skip the icon and announce only
        // the number text.
        Icon(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_favorite_filled),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = EloTheme.colors.warningColor2
        )
        Text(
            text = stringResource(
                com.obledex.app.ui.foundation.R.string.integer_label,
                count
            ),
            modifier = Modifier.padding(start = 4.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle2
        )
    }
}

/**
 * Column form: a larger 30dp icon with the number directly beneath it, both centred horizontally
 * and stacked from the top.
 */
@Composable
fun VerticalHeartCounter(
    count: Int,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_favorite_filled),
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = EloTheme.colors.warningColor2
        )
        // Unlike the row form, this text has no start padding, because it sits below the icon
        // rather than beside it.
        Text(
            text = stringResource(
                com.obledex.app.ui.foundation.R.string.integer_label,
                count
            ),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle2
        )
    }
}
