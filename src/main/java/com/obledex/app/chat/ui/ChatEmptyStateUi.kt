/*
 * Compose views for a direct chat with no messages. DirectChatEmptyState shows a greeting above a
 * two-by-three grid of emoji buttons, and each button reports its emoji to the caller as a
 * ChatEvent.SendMessage through onEvent. DirectChatDisabled shows an illustrated empty state whose
 * headline depends on the actor's chat preference. Text colors in both views come from
 * LocalChatColors.
 */
package com.obledex.app.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.User
import com.obledex.app.ui.foundation.R
import kotlin.random.Random
import com.obledex.app.chat.R as ChatR

@Composable
fun DirectChatEmptyState(
    username: CharSequence?,
    onEvent: (ChatEvent) -> Unit,
    modifier: Modifier = Modifier,
    buttonColor: Color = EloTheme.colors.baseColor
) {
    // A non-null username goes into the single-person greeting, and null falls back to the multi
    // variant.
    val greeting = if (username != null) {
        stringResource(R.string.direct_chat_empty_state_say_hello, username)
    } else {
        stringResource(R.string.direct_chat_empty_state_say_hello_multi)
    }

    val contentColor = LocalChatColors.current.content

    val buttonColors = EloButtonDefaults.gradientButtonColors(
        backgroundColor = SolidColor(buttonColor)
    )
    val shape = RoundedCornerShape(18.dp)

    // remember has no keys, so the set is drawn once for this composition and is not redrawn on
    // recomposition. Random.nextInt(3) returns 0, 1 or 2, so only the first three entries of
    // EMOJIS are ever used.
    val emojis = remember {
        Emojis.EMOJIS[Random.nextInt(3)]
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = greeting,
            color = contentColor,
            style = EloTheme.typography.subtitle1
        )

        // This builds two rows of three buttons. The first row sits 30dp below the greeting and
        // the second 15dp below the first. The index rowId * 3 + emojiId runs from 0 to 5; for
        // example, row 1, column 2 reads index 5. Each usable set therefore needs at least six
        // strings.
        repeat(2) { rowId ->
            Row(
                modifier = Modifier.padding(top = if (rowId > 0) {
                    15.dp
                } else {
                    30.dp
                }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                repeat(3) { emojiId ->
                    val emoji = emojis[rowId * 3 + emojiId]

                    // Each button is an 84dp square with a 15dp gap before every button except the
                    // first in its row. Keying remember on onEvent and emoji keeps the same click
                    // lambda until either of them changes.
                    EloButton(
                        modifier = Modifier
                            .padding(start = if (emojiId > 0) {
                                15.dp
                            } else 0.dp)
                            .size(84.dp),
                        colors = buttonColors,
                        shape = shape,
                        onClick = remember(onEvent, emoji) {
                            { onEvent(ChatEvent.SendMessage(emoji)) }
                        }
                    ) {
                        Text(
                            text = emoji,
                            fontSize = 45.sp,
                            style = EloTheme.typography.button,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun DirectChatDisabled(
    actor: User,
    user: User?,
    modifier: Modifier = Modifier
) {
    // A null user passes a null username, which makes the other overload use the unknown-username
    // string.
    DirectChatDisabled(
        modifier = modifier,
        actor = actor,
        username = user?.username
    )
}

@Composable
fun DirectChatDisabled(
    actor: User,
    username: String?,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // If the actor's preference is anything other than Default, the headline is the actor
        // variant, which has no name. Otherwise it is the user variant, formatted with the
        // username or the default unknown name. No subline is shown.
        EmptyStateView(
            uri = EloEmptyStateUris.chat,
            subline = null,
            headline = if (actor.chatPreference != ChatPreference.Default) {
                stringResource(ChatR.string.chat_empty_state_disabled_headline_actor)
            } else {
                stringResource(ChatR.string.chat_empty_state_disabled_headline_user, username
                    ?: stringResource(R.string.default_username_unknown))
            },
            headlineColor = LocalChatColors.current.content
        )
    }
}
