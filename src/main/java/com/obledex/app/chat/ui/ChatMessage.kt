/*
 * Renders one grouped chat item as Compose UI: a removed-post placeholder, a single merged
 * match-result card, or one bubble per message. ChatMessage picks the layout using
 * item.hideContent and mergedMatchResult. In the bubble path, SingleMessage builds each message's
 * styled text once with buildMessageText. ChatMessageContent then picks what to draw, and
 * ChatMessageText turns taps on annotated spans into ChatEvents. Every bubble or card gets a long
 * press that vibrates and opens a reaction popup, which shares the caller's messageState and
 * closes by clearing a per-bubble Boolean state.
 */
package com.obledex.app.chat.ui

import android.media.AudioAttributes
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.domain.Linkify
import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.chat.model.ChatMessageItem
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.detectTap
import com.obledex.app.compose.ui.maybeDetectTap
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isTeam
import com.obledex.app.core.domain.managers.VibratorService
import com.obledex.app.core.utils.codePointCount
import com.obledex.app.core.utils.isEmojiOnly
import com.obledex.app.ui.foundation.R
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.koin.core.context.GlobalContext

/**
 * Created once and reused for every long-press vibration in this file. It is tagged with the
 * accessibility-assistance usage.
 */
private val TheAudioAttributes = AudioAttributes
    .Builder()
    .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
    .build()

/**
 * Sender details go on only one bubble per group, so a group reads as a single speaker. When
 * readOnly is true, long press and taps on URL attachments and match offers are disabled, but
 * tapping annotated text still sends events. The messageState and onEvent arguments are passed
 * unchanged to the reaction popup and the child composables.
 */
@Composable
fun ChatMessage(
    item: ChatMessageItem,
    actor: User,
    onEvent: (ChatEvent) -> Unit,
    linksAllowed: Int,
    withEloTeamBadge: Boolean,
    actorAction: ChatState.ActorAction?,
    messageState: MutableState<TextFieldValue>,
    readOnly: Boolean = false,
) {
    // A hidden item collapses the whole group into one italic placeholder with the sender shown.
    // It offers no long press, reactions or attachments.
    if (item.hideContent) {
        ChatItem(
            item = item,
            actor = actor,
            onEvent = onEvent,
            modifier = Modifier.padding(vertical = 6.dp),
            withSender = true,
            withEloTeamBadge = withEloTeamBadge,
        ) {
            Text(
                text = stringResource(R.string.user_information_post_removed),
                color = LocalChatColors.current.contentColor(item.senderUserId),
                fontStyle = FontStyle.Italic,
                style = LocalChatColors.current.contentTextStyle,
            )
        }
    } else {
        // The result is non-null only for a group of two or more messages that starts with a
        // MatchResult-type message and ends with a MatchResult payload. Such a group is drawn as
        // one card instead of separate bubbles.
        val matchResult = mergedMatchResult(item)

        if (matchResult == null) {
            // Bubbles are drawn in reverse order, so index size - 1 is item.messages[0]. The sender
            // goes on the last bubble drawn, which is the first message in the list.
            item.messages.reversed().forEachIndexed { index, message ->
                val showReactions = remember { mutableStateOf(false) }
                // The popup state and handlers are remembered by their position in the loop. The
                // vibration service is fetched from the global Koin container on each press, not
                // during composition.
                val onLongClick = remember {
                    {
                        showReactions.value = true
                        GlobalContext.get().get<VibratorService>()
                            .vibrate(50.toDuration(DurationUnit.MILLISECONDS), TheAudioAttributes)
                    }
                }
                // combinedClickable needs an onClick, so a remembered no-op is passed. Only the
                // long press does anything.
                val onClick = remember { {} }
                Modifier
                    .combinedClickable(
                        enabled = !readOnly,
                        onLongClick = onLongClick,
                        onClick = onClick,
                    )
                    .let { modifier ->
                        ChatItem(
                            item = item,
                            actor = actor,
                            onEvent = onEvent,
                            modifier = modifier.padding(top = 6.dp, bottom = 6.dp),
                            withSender = index == item.messages.size - 1,
                            withEloTeamBadge = withEloTeamBadge,
                        ) {
                            // The message body and its reaction row are stacked inside the same
                            // ChatItem content. The popup below is added only while this bubble's
                            // flag is set.
                            SingleMessage(
                                actor = actor,
                                message = message,
                                linksAllowed = linksAllowed,
                                onEvent = onEvent,
                                actorAction = actorAction,
                                readOnly = readOnly,
                            )
                            ChatMessageReactions(
                                actorUserId = actor.userId,
                                message = message,
                                modifier = Modifier.padding(top = 4.dp),
                                onEvent = onEvent,
                            )
                            // The popup exists only while the flag is true. Dismissing it clears
                            // the flag, which removes the popup on the next recomposition.
                            if (showReactions.value) {
                                ChatSelectMessageReactionPopup(
                                    showReactions,
                                    actor,
                                    message,
                                    messageState,
                                    message.sender,
                                    onEvent,
                                )
                            }
                        }
                    }
            }
        } else {
            // In the merged path a single flag and a single long-press handler cover the whole
            // card.
            val showReactions = remember { mutableStateOf(false) }
            val onLongClick = remember {
                {
                    showReactions.value = true
                    GlobalContext.get().get<VibratorService>()
                        .vibrate(50.toDuration(DurationUnit.MILLISECONDS), TheAudioAttributes)
                }
            }
            val onClick = remember { {} }
            Modifier
                .combinedClickable(
                    enabled = !readOnly,
                    onLongClick = onLongClick,
                    onClick = onClick,
                )
                .let { modifier ->
                    ChatItem(
                        item = item,
                        actor = actor,
                        onEvent = onEvent,
                        modifier = modifier.padding(top = 6.dp, bottom = 6.dp),
                        withSender = true,
                        withEloTeamBadge = withEloTeamBadge,
                    ) {
                        // The card shows the last message's payload, and the streak is the count
                        // of the other messages. For example, four merged messages give
                        // streakCount 3.
                        ChatMatchResult(
                            actor = actor,
                            payload = matchResult,
                            streakCount = item.messages.size - 1,
                        )
                        // Reactions and the popup target the last message, the one whose payload
                        // the card shows. Reactions on the earlier merged messages are not
                        // displayed.
                        val lastMessage = item.messages.last()
                        ChatMessageReactions(
                            actorUserId = actor.userId,
                            message = lastMessage,
                            modifier = Modifier.padding(top = 4.dp),
                            onEvent = onEvent,
                        )
                        if (showReactions.value) {
                            ChatSelectMessageReactionPopup(
                                showReactions,
                                actor,
                                lastMessage,
                                messageState,
                                lastMessage.sender,
                                onEvent
                            )
                        }
                    }
                }
        }
    }
}

/**
 * Wraps the reaction picker in a popup anchored at the bottom end. Both ways of closing it reset
 * the same shared flag.
 */
@Composable
private fun ChatSelectMessageReactionPopup(
    showReactions: MutableState<Boolean>,
    actor: User,
    message: ChatMessage,
    messageState: MutableState<TextFieldValue>,
    senderUser: User?,
    onEvent: (ChatEvent) -> Unit
) {
    // Keyed on the state object, so the lambda is rebuilt only if a different flag is passed. The
    // popup calls it on an outside tap or back press.
    val onDismissRequest = remember(showReactions) { { showReactions.value = false } }
    Popup(
        alignment = Alignment.BottomEnd,
        onDismissRequest = onDismissRequest,
    ) {
        // The picker gets its own close action with the same effect, so choosing a reaction can
        // also hide the popup.
        ChatSelectMessageReaction(
            actor = actor,
            chatMessage = message,
            senderUser = senderUser,
            messageState = messageState,
            onEvent = onEvent,
            onDismissRequest = remember(showReactions) { { showReactions.value = false } },
        )
    }
}

/**
 * Shows the last-round notice. The actor's own messages use a first-person string, and all others
 * name the sender.
 */
@Composable
private fun LastRound(
    actor: User,
    message: ChatMessage,
    modifier: Modifier
) {
    val text = when (message.sender?.userId) {
        actor.userId -> stringResource(com.obledex.app.chat.R.string.chat_last_round_message_actor)
        else -> {
            // Falls back to the default unknown-username string when the sender or its username is
            // null.
            val senderName = message.sender?.username ?: stringResource(R.string.default_username_unknown)
            stringResource(com.obledex.app.chat.R.string.chat_last_round_message, senderName)
        }
    }
    Text(
        text = text,
        color = LocalChatColors.current.content,
        style = LocalChatColors.current.contentTextStyle,
        modifier = modifier,
    )
}

/**
 * Draws one message's content, then the attachment allowed for its payload type.
 */
@Composable
private fun SingleMessage(
    actor: User,
    message: ChatMessage,
    linksAllowed: Int,
    onEvent: (ChatEvent) -> Unit,
    modifier: Modifier = Modifier,
    actorAction: ChatState.ActorAction?,
    readOnly: Boolean = false,
) {
    Column(
        modifier = modifier
    ) {
        val payload = message.payload
        val links = message.links
        // Theme and colour values are read here in composable scope because the remember
        // calculation below is not composable and cannot read them.
        val h4 = EloTheme.typography.h4
        val contentTextStyle = LocalChatColors.current.contentTextStyle
        val colors = LocalChatColors.current
        // The annotated text is rebuilt only when the message changes, not on every recomposition.
        val text = remember(message) {
            buildMessageText(
                message,
                actor,
                h4,
                contentTextStyle,
                colors,
                payload,
                links
            )
        }
        // The text colour is chosen by the sender's user id, so different senders can be coloured
        // differently.
        ChatMessageContent(actor, message, text, LocalChatColors.current.contentColor(message.sender?.userId), links, onEvent)

        // Any nonzero linksAllowed shows attachments. A value of zero still shows them when the
        // sender's role counts as team.
        if (linksAllowed == 0 && !message.sender?.role.isTeam) {
            // Attachments are hidden when links aren't allowed, unless the sender is a team member.
        } else {
            // Only Text payloads with a URL attachment and MatchOffer payloads produce an
            // attachment view. Every other payload adds nothing here.
            when (payload) {
                is ChatMessagePayload.Text -> {
                    // Show the URL attachment for text messages only.
                    val urlAttachment = payload.attachment as? com.obledex.app.core.business.chat.ChatMessagePayload.UrlAttachment
                    if (urlAttachment != null) {
                        UrlAttachment(
                            attachment = urlAttachment,
                            modifier = Modifier
                                .padding(top = 4.dp)
                                .fillMaxWidth()
                                .detectTap(urlAttachment.url, enabled = !readOnly) {
                                    // The tap sends the attachment's URL as an event. No
                                    // navigation happens in this composable.
                                    onEvent(ChatEvent.UrlClicked(urlAttachment.url))
                                }
                        )
                    }
                }

                is ChatMessagePayload.MatchOffer -> {
                    // Match offers are always rendered with isCreated set to true here. The
                    // actor's current action is forwarded so the offer can reflect it.
                    MatchOfferAttachment(
                        actorUser = actor,
                        payload = payload,
                        isCreated = true,
                        modifier = Modifier.padding(top = 4.dp),
                        onEvent = onEvent,
                        actorAction = actorAction,
                        readOnly = readOnly
                    )
                }

                else -> Unit
            }
        }
    }
}

/**
 * Exactly one content view is chosen, in this order: congratulation, match result, last round,
 * plain text. A congratulation needs the Congratulation type, a Congratulation payload and a
 * direct chat. For example, a congratulation in a group chat skips that branch and shows as text
 * if it has any. If no branch matches and the text is empty, nothing is drawn.
 */
@Composable
private fun ChatMessageContent(
    actor: User,
    message: ChatMessage,
    text: AnnotatedString,
    textColor: Color,
    links: List<Linkify.LinkSpec>?,
    onEvent: (ChatEvent) -> Unit
) {
    val chatId = message.chatId
    val payload = message.payload

    if (message.type == MessageType.Congratulation && payload is ChatMessagePayload.Congratulation && chatId is ChatId.Direct) {
        ChatCongratulation(
            actor = actor,
            user = payload.user,
            payload = payload,
            actorIsSender = message.sender?.userId == actor.userId,
        )
    } else if (payload is ChatMessagePayload.MatchResult) {
        ChatMatchResult(
            actor = actor,
            payload = payload
        )
    } else if (payload is ChatMessagePayload.LastRound) {
        LastRound(actor = actor, message = message, modifier = Modifier)
    } else if (text.isNotEmpty()) {
        ChatMessageText(payload, links, onEvent, text, textColor)
    }
}

/**
 * Draws message text that can report taps on user references and links.
 */
@Composable
private fun ChatMessageText(
    payload: ChatMessagePayload?,
    links: List<Linkify.LinkSpec>?,
    onEvent: (ChatEvent) -> Unit,
    text: AnnotatedString,
    textColor: Color
) {
    // Tapping is enabled only when the message has a payload or at least one link. For plain text
    // the layout is not tracked at all.
    val canTap = payload != null || !links.isNullOrEmpty()
    val state = if (canTap) remember { mutableStateOf<TextLayoutResult?>(null) } else null
    // On each layout pass, onTextLayout stores the result so the tap handler can map a touch
    // position to a character.
    Text(
        text = text,
        modifier = Modifier.maybeDetectTap(
            state?.value,
            canTap,
            remember(state, onEvent) {
                {
                    // Before the first layout there is no result, so the tap returns false and is
                    // not consumed.
                    val value = state?.value
                    if (value == null) {
                        false
                    } else {
                        // Converts the touch point to a character offset. The range offset to
                        // offset + 1 selects annotations covering that one character, and the
                        // first match wins.
                        val offset = value.getOffsetForPosition(it)
                        val annotation = value.layoutInput.text
                            .getStringAnnotations(offset, offset + 1)
                            .firstOrNull()

                        if (annotation != null) {
                            // Only the userId and url tags produce events. Annotations with other
                            // tags are ignored.
                            when (annotation.tag) {
                                "userId" -> onEvent.invoke(ChatEvent.AvatarClicked(annotation.item))
                                "url" -> onEvent.invoke(ChatEvent.UrlClicked(annotation.item))
                            }
                        }
                        // Any annotation under the tap consumes it, even with an unknown tag.
                        annotation != null
                    }
                }
            },
        ),
        color = textColor,
        onTextLayout = remember(state) { { state?.value = it } }
    )
}

/**
 * Builds the styled message text. Link and user-reference spans are placed at offsets measured
 * from where the text was appended.
 */
private fun buildMessageText(
    message: ChatMessage,
    actor: User,
    typographyH4: TextStyle,
    typographyBody: TextStyle,
    colors: ChatColors,
    payload: ChatMessagePayload?,
    links: List<Linkify.LinkSpec>?
) = AnnotatedString.Builder()
    .apply {
        val text = message.text
        // Short emoji-only messages use the larger h4 style, everything else the body style.
        val emojiOnly = text.length <= 6 &&
                text.codePointCount <= 3 &&
                text.isEmojiOnly()
        // For example, "👍👍" is 4 UTF-16 chars and 2 code points, so it gets h4. Four such emoji
        // are 8 chars, which exceeds 6, so they get the body style.
        val typographyStyle = (if (emojiOnly) typographyH4 else typographyBody).toSpanStyle()
        // The style covers everything appended until the matching pop. The finally block keeps the
        // builder's style stack balanced even if adding links or references throws.
        val styleIndex = pushStyle(typographyStyle)
        try {
            // On a fresh builder this is 0. It is passed as textStart so link and reference ranges
            // line up with the appended text.
            val start = length
            append(text)
            if (!links.isNullOrEmpty()) {
                addLinks(
                    color = colors.linkColor,
                    links = links,
                    textStart = start,
                    withAnnotation = true
                )
            }
            // References come from the payload map, keyed by index. A reference to the actor gets
            // the actor's own foreground and background colours, and all other users get the link
            // and reference colours.
            payload?.userReferences?.entries?.forEach { reference ->
                addUserReference(
                    text = text,
                    referenceIndex = reference.key,
                    reference = reference.value,
                    color = if (reference.value.userId == actor.userId) colors.actorReferenceForegroundColor else colors.linkColor,
                    backgroundColor = if (reference.value.userId == actor.userId) colors.actorReferenceBackgroundColor else colors.userReferenceBackgroundColor,
                    textStart = start,
                    withAnnotation = true
                )
            }
        } finally {
            pop(styleIndex)
        }
    }
    .toAnnotatedString()

/**
 * Decides whether a group collapses into one match-result card.
 */
private fun mergedMatchResult(item: ChatMessageItem): ChatMessagePayload.MatchResult? {
    // An empty or single-message group never merges.
    if (item.messages.size <= 1) return null

    // Only the first message's type is checked here. The messages in between are not inspected.
    if (item.messages.first().type != MessageType.MatchResult) return null

    val last = item.messages.last().payload

    // A group whose first message is a MatchResult type but whose last payload is not a
    // MatchResult returns null. For example, a match-result message followed by a text message is
    // drawn as separate bubbles.
    return if (last is ChatMessagePayload.MatchResult) {
        last
    } else {
        null
    }
}
