package com.obledex.app.game.gamecard.view.results

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
 * The whole row is the click target, so taps on the icon, the label or the gap between them all
 * call onClick.
 */
@Composable
private fun MoreEntry(
    @DrawableRes icon: Int,
    @StringRes label: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) = Row(
    modifier = modifier.clickable(onClick = onClick),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
) {
    // The icon is decorative, with no content description, because the label beside it already
    // names the entry.
    Icon(
        painter = painterResource(id = icon),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = EloTheme.colors.contentColor
    )
    // The 30dp start padding is the gap after the 24dp icon. The label uses the same content
    // colour as the icon's tint.
    Text(
        text = stringResource(id = label),
        modifier = Modifier.padding(start = 30.dp),
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.body2
    )
}
