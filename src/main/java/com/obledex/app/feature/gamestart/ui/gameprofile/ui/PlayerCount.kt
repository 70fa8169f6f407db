/*
 * Draws a player-count label: a friends icon followed by text that shows either one number or a
 * "min-max" range, plus an optional suffix. One color parameter tints both the icon and the text,
 * so they always match.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

@Composable
internal fun PlayerCount(
    minPlayerCount: Int,
    modifier: Modifier = Modifier,
    maxPlayerCount: Int = minPlayerCount,
    color: Color = EloTheme.colors.neutralDarkColor,
    fontWeight: FontWeight = FontWeight.Bold,
    suffix: String? = null,
) {

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // The icon has no content description, and it is 15dp with a 1dp top padding that shifts
        // it down beside the caption text.
        Icon(
            painter = painterResource(R.drawable.icon_friends_filled),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(15.dp),
            tint = color,
        )

        Text(
            text = buildString {
                // maxPlayerCount defaults to minPlayerCount, so passing only a minimum gives one
                // number. For example, 4 shows "4", while 2 and 6 show "2-6".
                if (minPlayerCount == maxPlayerCount) {
                    append(minPlayerCount.toString())
                } else {
                    append("$minPlayerCount-$maxPlayerCount")
                }
                // The suffix is appended with no separator, so any spacing must be part of the
                // suffix. A null suffix adds nothing.
                suffix?.let { append(it) }
            },
            modifier = Modifier
                .padding(start = 4.dp),
            style = EloTheme.typography.caption,
            color = color,
            fontWeight = fontWeight,
        )
    }
}
