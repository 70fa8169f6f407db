/*
 * Shows an in-app notification for the notification's user. It fills the DefaultNotification slots
 * with a 52 dp avatar as the icon, and a top-aligned column as the content. The column holds the
 * user's name row and two string-resource lines, one for being online now and one for tapping to
 * challenge.
 */
package com.obledex.app.feature.inappnotifications.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.feature.inappnotifications.domain.models.UserIsOnline
import com.obledex.app.ui.foundation.R

@Composable
fun UserIsOnline(
    notification: UserIsOnline,
    modifier: Modifier = Modifier
) {
    // Inside this with block, `user` in both slot lambdas resolves to notification.user.
    with(notification) {
        // Only the outer DefaultNotification gets the caller's modifier. The avatar starts from a
        // fresh Modifier, so caller padding or size never changes its fixed 52 dp.
        DefaultNotification(
            modifier = modifier,
            icon = {
                UserAvatar(
                    user = user,
                    modifier = Modifier.size(52.dp)
                )
            },
            content = {
                Column (
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title comes from user.title, passed explicitly alongside the same user
                    // object.
                    UsernameRow(
                        user = user,
                        title = user.title
                    )
                    // The theme's onlineColor sets this status line apart from the default content
                    // color.
                    Text(
                        text = stringResource(R.string.user_item_is_online_now),
                        color = EloTheme.colors.onlineColor,
                        style = EloTheme.typography.caption
                    )
                    // The copy keeps the current content color at alpha 0.5, so this hint stays a
                    // dimmer shade of whatever color the surrounding surface provides.
                    Text(
                        text = stringResource(R.string.user_item_tap_to_challenge),
                        color = LocalContentColor.current.copy(alpha = 0.5f),
                        style = EloTheme.typography.overlineBold
                    )
                }
            }
        )
    }
}
