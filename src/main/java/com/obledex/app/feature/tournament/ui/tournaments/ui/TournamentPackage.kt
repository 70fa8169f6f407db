/*
 * Draws a small player-count badge. The public composable clips a Row to 6dp rounded corners,
 * fills it with the theme base color and pads it. It then calls a private overload that emits a
 * 15dp friends icon followed by the count text, both tinted with the theme content color.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

@Composable
fun TournamentPlayerCount(
    playerCount: Int,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(EloTheme.colors.baseColor)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Resolves to the private overload rather than recursing, since Kotlin prefers the
        // candidate that needs no default arguments.
        TournamentPlayerCount(playerCount)
    }
}

@Composable
private fun TournamentPlayerCount(
    playerCount: Int
) {
    // No content description, so accessibility relies on the count text beside the icon.
    Icon(
        painter = painterResource(R.drawable.icon_friends_filled),
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = EloTheme.colors.contentColor
    )

    // The count is passed as the only format argument of a shared string resource.
    val text = stringResource(
        com.obledex.app.ui.foundation.R.string.integer_label,
        playerCount
    )
    Text(
        text = text,
        modifier = Modifier.padding(start = 4.dp),
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.caption
    )
}
