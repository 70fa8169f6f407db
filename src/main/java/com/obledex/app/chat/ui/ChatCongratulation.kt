/*
 * Draws a chat card that congratulates someone on a game placing, with an avatar on the left, a
 * centered message and the game icon on the right. The payload rank selects a placing label from a
 * string array. That label and the game name fill one of two message templates, chosen by
 * actorIsSender. The username then replaces the template's placeholder and gets its own span style
 * so it stands out from the caption text.
 */
package com.obledex.app.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.unit.dp
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.core.business.user.User
import com.obledex.app.ui.foundation.R

@Composable
fun ChatCongratulation(
    actor: User,
    user: User?,
    payload: ChatMessagePayload.Congratulation,
    actorIsSender: Boolean,
    modifier: Modifier = Modifier
) {
    EloSurface(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        color = LocalChatColors.current.content.copy(alpha = 0.05f)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When the actor is the sender, the avatar shows the other user (possibly null);
            // otherwise it shows the actor.
            UserAvatar(
                user = if (actorIsSender) user else actor,
                modifier = Modifier.Companion.size(48.dp)
            )

            val context = LocalContext.current
            // The payload rank is used as a zero-based index into this array.
            val placings = context.resources.getStringArray(R.array.game_of_the_week_placing)

            // For example, rank 0 picks the first label, while a negative or too-large rank gives
            // an empty placing and the message is still shown.
            val placing = if (payload.rank in placings.indices) {
                placings[payload.rank]
            } else ""

            // A null user falls back to a localized name, which sets both the replaced text and
            // the styled span's length.
            val username = user?.username ?: stringResource(R.string.default_username_unknown)
            // Both templates take the placing and the game name as format arguments, in that
            // order.
            val message = stringResource(
                if (actorIsSender) {
                    com.obledex.app.chat.R.string.chat_congratulation_actor
                } else com.obledex.app.chat.R.string.chat_congratulation_other,
                placing,
                payload.gamePackage.name
            )

            Text(
                text = buildAnnotatedString {
                    // The message carries a ":username:" placeholder that is replaced and highlighted
                    append(message.replace(oldValue = ":username:", newValue = username))

                    // The offset comes from the unreplaced message; text before the first
                    // placeholder is not changed by the replacement, so the offset also fits the
                    // appended text. For example, "Congrats :username:!" with "ann" styles 9 to
                    // 12.
                    val index = message.indexOf(":username:")

                    addStyle(
                        style = EloTheme.typography.body2.toSpanStyle(LocalChatColors.current.content),
                        start = index,
                        end = index + username.length
                    )
                },
                modifier = Modifier.Companion
                    .padding(horizontal = 12.dp)
                    .weight(1f),
                color = LocalChatColors.current.content.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.caption
            )

            GameIcon(
                url = payload.gamePackage.iconUrl,
                modifier = Modifier.Companion.size(48.dp)
            )
        }
    }
}
