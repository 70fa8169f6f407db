/*
 * Draws one chat row in one of two layouts. The plain layout only indents the caller's content.
 * The sender layout puts a 30dp tappable icon on the left and, beside it, a header above the
 * content. The header holds the name, the send time, an optional staff badge and an optional match
 * line. The first message of the item decides the icon and the name, and a tap on the icon goes
 * back through onEvent. Colors come from LocalChatColors and are keyed by the sender's userId.
 */
package com.obledex.app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.chat.R
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.chat.model.ChatItem
import com.obledex.app.chat.model.ChatMessageItem
import com.obledex.app.chat.model.PlayerQuitItem
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.username
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.ui.assets.AssetUris
import kotlin.math.abs

@Composable
internal fun ChatItem(
    item: ChatItem,
    actor: User,
    onEvent: (ChatEvent) -> Unit,
    modifier: Modifier = Modifier,
    withSender: Boolean = true,
    withEloTeamBadge: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // With withSender false, the row uses the plain layout, and item, actor, onEvent and
    // withEloTeamBadge are not used.
    if (withSender) ChatItemWithSender(
        item = item,
        actor = actor,
        onEvent = onEvent,
        modifier = modifier,
        withEloTeamBadge = withEloTeamBadge,
        content = content,
    ) else ChatItemWithoutSender(modifier = modifier, content = content)
}

@Composable
private fun ChatItemWithoutSender(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 15.dp, end = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The 42dp start padding equals the 30dp icon plus the 12dp gap in the sender layout (30 +
        // 12 = 42), so plain rows line up with the content of rows that show a sender.
        Column(
            modifier = Modifier.padding(start = 42.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) { content.invoke(this) }
    }
}

@Composable
private fun ChatItemWithSender(
    item: ChatItem,
    actor: User,
    onEvent: (ChatEvent) -> Unit,
    modifier: Modifier = Modifier,
    withEloTeamBadge: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val senderUserId = item.senderUserId
    val senderUser = item.senderUser
    // The row counts as the actor's own when the sender's userId equals the actor's, and it is
    // then labelled with the "you" string instead of a username.
    val isActor = senderUser?.userId == actor.userId
    // first() throws on an empty messages list, so a ChatMessageItem must hold at least one
    // message; only that first message drives the icon, the click target and the name.
    val firstMessage = (item as? ChatMessageItem)?.messages?.first()
    val gamePackage = firstMessage?.payloadGamePackage
    // The match context is the first message's contextGamePackage for message items and the game
    // package for quit items; any other item gets no match line.
    val matchContext = when (item) {
        is ChatMessageItem -> item.messages.first().contextGamePackage
        is PlayerQuitItem -> item.gamePackage
        else -> null
    }
    val contentColor = LocalChatColors.current.contentColor(senderUser?.userId)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 15.dp, end = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The interaction source is remembered so it survives recomposition; with indication set
        // to null, tapping shows no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        val modifier = Modifier
            .size(30.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Image,
                onClick = remember(gamePackage, onEvent, senderUserId) {
                    {
                        if (gamePackage != null) onEvent(
                            ChatEvent.GameIconClicked(gamePackage),
                        ) else if (senderUserId != null) onEvent(
                            ChatEvent.AvatarClicked(senderUserId),
                        )
                    }
                },
            )
        // The icon is chosen in order: a Welcome message gets a welcome avatar, then a payload
        // game package gets its icon, then a known sender id gets the user avatar.
        if (firstMessage?.type == MessageType.Welcome) {
            Avatar(url = welcomeOfferAvatarUrl(senderUser), modifier = modifier)
        } else if (gamePackage != null) {
            GameIcon(url = gamePackage.iconUrl, modifier = modifier, shape = EloShapes.smallBadge)
        } else if (senderUserId != null) {
            UserAvatar(user = senderUser, modifier = modifier, true)
        } else Spacer(modifier = Modifier.size(30.dp))
        Column(
            modifier = Modifier.padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ChatItemSender(
                isActor = isActor,
                user = senderUser,
                gamePackage = gamePackage,
                matchContext = matchContext,
                contentColor = contentColor,
                item = item,
                firstMessage = firstMessage,
                withEloTeamBadge = withEloTeamBadge,
            )
            content.invoke(this)
        }
    }
}

@Composable
private fun ChatItemSender(
    isActor: Boolean,
    user: User?,
    gamePackage: GamePackage?,
    matchContext: GamePackage?,
    contentColor: Color,
    item: ChatItem,
    firstMessage: ChatMessage?,
    withEloTeamBadge: Boolean = false,
) {
    val context = LocalContext.current
    // The name follows the same order as the icon: the welcome sender string, the game package
    // name, the "you" string for the actor, or else username(user).
    val name = when {
        firstMessage?.type == MessageType.Welcome -> {
            stringResource(R.string.chat_welcome_message_sender_name)
        }

        gamePackage != null -> {
            gamePackage.name
        }
        isActor -> context.getString(com.obledex.app.ui.foundation.R.string.default_username_you)
        else -> username(user)
    }
    @Suppress("DEPRECATION")
    val annotatedString = buildAnnotatedString {
        withStyle(
            style = SpanStyle(color = contentColor),
        ) { append(name) }
        // The time is drawn at 70% of the name color's alpha and in normal weight; the leading
        // space keeps it apart from the name within the one Text.
        withStyle(
            style = SpanStyle(
                color = contentColor.copy(alpha = 0.7f),
                fontWeight = FontWeight.Normal,
            ),
        ) {
            append(" ")
            @Suppress("InjectContext")
            append(context.getString(R.string.chat_message_sent_time, item.timestamp))
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = annotatedString, style = EloTheme.typography.overlineBold)
        if (withEloTeamBadge) {
            // The badge shows only when withEloTeamBadge is set and the sender's role is
            // TeamMember or Mentor. TeamMember gets the team label and Mentor gets the mentor
            // label, and the null check lets user be used as non-null below.
            val isEloTeamMember = user != null && user.role in listOf(
                UserRole.TeamMember,
                UserRole.Mentor,
            )
            if (isEloTeamMember) {
                val label = stringResource(
                    if (user.role == UserRole.TeamMember) {
                        R.string.chat_elo_team_badge_label
                    } else {
                        R.string.chat_mentor_badge_label
                    },
                )
                Text(
                    text = label,
                    modifier = Modifier
                        .padding(start = 4.dp).badge(
                            color = LocalChatColors.current
                                .eloTeamBadgeColor(user.userId),
                            shape = EloShapes.smallBadge,
                        ).padding(horizontal = 2.dp),
                    color = EloTheme.colors.baseColor,
                    style = EloTheme.typography.overlineBold,
                )
            }
        }
    }
    // The "in match" line is shown only for messages not sent as a game package, so a game's own
    // message does not name its game twice.
    if (matchContext != null && gamePackage == null) {
        val label = stringResource(
            R.string.chat_message_in_match_context,
            matchContext.name,
        )
        Text(
            text = label,
            color = contentColor.copy(alpha = 0.7f),
            fontWeight = FontWeight.Normal,
            style = EloTheme.typography.overlineBold,
        )
    }
}

// Picks one of five welcome avatars from the sender's hash code.
@Stable
private fun welcomeOfferAvatarUrl(user: User?): String {
    val userHash = user.hashCode()
    val positiveUserHash = abs(userHash)
    // For example, a hash of -12 gives abs 12, then 12 % 5 = 2, then 2 + 1 = 3, which picks
    // welcome3.webp. A null user has hashCode 0 in Kotlin, so it always gets welcome1.
    val number = (positiveUserHash % 5) + 1
    return AssetUris.create("chat/welcome${number}.webp")
}
