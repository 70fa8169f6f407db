/*
 * Draws a circular status badge for an avatar, with an icon only for vacation, tournament or
 * daily-puzzle status; null or any other status renders nothing.
 */
package com.obledex.app.feature.user.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.ui.assets.R

@Composable
internal fun UserStatusAvatarIcon(
    status: UserStatus?,
    modifier: Modifier = Modifier
) {
    if (status in listOf(UserStatus.Vacation, UserStatus.Tournament, UserStatus.DailyPuzzle)) {
        // Background comes before padding in the modifier chain, so the 4dp inset lies inside the
        // filled circle around the icon.
        Icon(
            painter = when (status) {
                // Only Vacation reaches the else branch below, since the outer check already
                // excludes every status other than these three.
                UserStatus.Tournament -> painterResource(R.drawable.icon_challenge)
                UserStatus.DailyPuzzle -> painterResource(R.drawable.icon_puzzle_filled)
                else -> painterResource(R.drawable.icon_vacation)
            },
            contentDescription = null,
            modifier = modifier
                .background(color = EloTheme.colors.baseColor, shape = CircleShape)
                .padding(4.dp),
            tint = EloTheme.colors.contentColor
        )
    }
}
