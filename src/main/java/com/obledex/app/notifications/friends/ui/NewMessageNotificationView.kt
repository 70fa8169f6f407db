/*
 * Shows an in-app notification for a new chat message from a friend. The leading image is the
 * group icon when the message belongs to a group, otherwise the sender's avatar. A weighted column
 * beside it holds two lines: the sender or group prefix followed by the message text, then a fixed
 * info line. Everything is drawn from the single NewMessage model passed to Content, with theme
 * typography and colors.
 */
package com.obledex.app.notifications.friends.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.business.notifications.friends.FriendsNotification
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.notifications.AbstractNotificationComposeView
import com.obledex.app.compose.ui.notifications.DefaultNotification
import com.obledex.app.compose.ui.username
import com.obledex.app.feature.legacy.R

class NewMessageNotificationView : AbstractNotificationComposeView<FriendsNotification.NewMessage> {

    constructor(context: Context) : super(context)

    @Composable
    override fun Content(scope: BoxScope, model: FriendsNotification.NewMessage): Unit = with(scope) {
        val typography = EloTheme.typography
        val colors = EloTheme.colors
        // Copying group into a local lets Kotlin smart-cast it to non-null in the else branch,
        // which a property read on another class would not allow.
        val group = model.group

        DefaultNotification {
            if (group == null) {
                UserAvatar(
                    user = model.user,
                    modifier = Modifier.size(60.dp)
                )
            } else {
                GroupIcon(
                    group = group,
                    modifier = Modifier.size(60.dp)
                )
            }

            // weight(1f) gives the text column only the width left beside the 60 dp image, so long
            // text wraps and ellipsizes instead of pushing the layout wider.
            Column(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The prefix and the message body form one annotated string, so the two-line limit
                // and the ellipsis apply to both together. With a long prefix, the message itself
                // may be cut off.
                Text(
                    text = buildAnnotatedString {
                        withStyle(SpanStyle(color = colors.neutralDarkColor)) {
                            // Falls back to the plain "user: " prefix when there is no group name
                            val groupName = group?.name
                            if (groupName != null) {
                                append(
                                    context.getString(
                                        R.string.friends_notification_new_message_in_group_subline,
                                        model.user.username,
                                        groupName
                                    )
                                )
                                // This space separates the formatted group subline from the
                                // message body that follows it.
                                append(" ")
                            } else {
                                append(model.user.username)
                                append(": ")
                            }
                        }
                        // The body uses the main content color, so it stands out from the dimmed
                        // sender prefix.
                        withStyle(SpanStyle(color = colors.contentColor)) {
                            append(model.message.trimmedText)
                        }
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = typography.caption
                )
                // This info line comes from a fixed string resource and is drawn at half alpha, so
                // it is the same for every message.
                Text(
                    text = stringResource(R.string.friends_notification_new_message_info),
                    color = colors.contentColor.copy(alpha = 0.5f),
                    style = typography.overline
                )
            }
        }
    }

}
