/*
 * Renders an in-app notification for a new chat message inside the shared DefaultNotification
 * frame. The icon slot shows the sender's avatar when the notification has no group, or the group
 * icon when it does. The content slot stacks a caption, which puts the sender (and the group name
 * when known) in front of the message text, above a dimmed info line.
 */
package com.obledex.app.feature.inappnotifications.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.username
import com.obledex.app.feature.inappnotifications.R
import com.obledex.app.feature.inappnotifications.domain.models.NewMessage

@Composable
fun NewMessage(
    notification: NewMessage,
    modifier: Modifier = Modifier
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    val group = notification.group

    // The context is read here because the buildAnnotatedString builder is not composable, so
    // stringResource cannot be called inside it; context.getString formats the group subline there
    // instead.
    val context = LocalContext.current

    DefaultNotification(
        modifier = modifier,
        icon = {
            if (group == null) {
                UserAvatar(notification.user, modifier = Modifier.size(52.dp))
            } else {
                GroupIcon(
                    group = group,
                    modifier = Modifier.size(58.dp),
                    textStyle = typography.overlineBold
                )
            }
        },
        content = {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                val username = username(notification.user)

                Text(
                    text = buildAnnotatedString {
                        withStyle(style = SpanStyle(color = colors.neutralDarkColor)) {
                            val groupName = group?.name

                            // The name is checked apart from the group because a group can exist
                            // with a null name; such a notification still shows the group icon but
                            // falls back to the direct-message prefix.
                            if (group != null && groupName != null) {
                                append(
                                    context.getString(
                                        R.string.friends_notification_new_message_in_group_subline,
                                        username,
                                        groupName
                                    )
                                )
                                // The group subline gets only a trailing space, while the direct
                                // branch adds ": " so user "Ann" sending "hi" reads "Ann: hi".
                                append(" ")
                            } else {
                                append(username)
                                append(": ")
                            }
                        }

                        // Prefix and message share one Text, so maxLines = 2 and the ellipsis
                        // cover both, and a long prefix leaves less room for the message.
                        withStyle(style = SpanStyle(color = colors.contentColor)) {
                            append(notification.message.trimmedText)
                        }
                    },
                    style = typography.caption,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                // The info line uses the content color at half opacity rather than a separate
                // theme color.
                Text(
                    text = stringResource(R.string.friends_notification_new_message_info),
                    style = typography.overline,
                    color = colors.contentColor.copy(alpha = 0.5f)
                )
            }
        }
    )
}
