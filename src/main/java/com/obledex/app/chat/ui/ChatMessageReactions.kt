/*
 * Shows a chat message's reactions as tappable chips, one per distinct emoji, followed by a button
 * that asks for the reaction picker, and builds the long-press popup with quick emojis and text
 * actions. All user intent leaves through the onEvent callback as ChatEvent values, except
 * navigation, clipboard copy and content reporting, which call injected services directly. The
 * popup shares the message input's MutableState with addUserReference, which rewrites the draft
 * text when the sender's mention is chosen. Each popup action closes the popup by calling
 * onDismissRequest after its event or side effect.
 */
package com.obledex.app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.detectTap
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage.Reaction
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.ui.assets.R

import org.koin.compose.koinInject

/**
 * Quick-reaction emojis offered in the popup, drawn left to right in this list order.
 */
private val emojis = listOf("👍", "\u2764", "😄", "😥")

@Composable
fun ChatMessageReactions(
  actorUserId: String,
  message: ChatMessage,
  modifier: Modifier = Modifier,
  onEvent: (ChatEvent) -> Unit,
) {
  val reactions = message.reactions
  // With no reactions, nothing is drawn at all, including the add-reaction button, so that button
  // only appears next to existing chips.
  if (reactions.isNullOrEmpty()) return

  // groupBy keeps keys in order of first appearance, so chip order follows the first reaction with
  // each emoji; the grouping is recomputed only when the reactions list changes.
  val reactionsGrouped = remember(reactions) {
    reactions.groupBy { it.reaction }
  }

  val messageId = message.messageId
  val colors = EloTheme.colors
  FlowRow(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalArrangement = Arrangement.spacedBy(3.dp),
  ) {
    // For reactions [u1 👍, u2 😄, u3 👍], this produces two chips: 👍 with count 2 and 😄 with count
    // 1.
    for ((reaction, messageReactions) in reactionsGrouped) {
      ChatMessageReaction(
        actorUserId = actorUserId,
        message = message,
        emoji = reaction,
        reactions = messageReactions,
        onEvent = onEvent,
      )
    }

    // add reaction button
    Box(
      Modifier
        .height(24.dp)
        .background(
          color = colors.neutralLightColor.copy(alpha = 0.5f),
          shape = TitleShape,
        )
        .detectTap(
          key1 = messageId,
          onTap = remember(onEvent, messageId) {
            { _: Offset ->
              onEvent(ChatEvent.SelectMessageReaction(messageId))
            }
          },
        )
        .padding(horizontal = 4.dp, vertical = 2.dp),
      contentAlignment = Alignment.Center,
    ) {
      // The icon has no content description, so the button gives screen readers no label.
      Icon(
        painter = painterResource(R.drawable.icon_emoji_add),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = colors.contentColor,
      )
    }
  }
}

/**
 * One reaction chip; its colour and tap behaviour depend on whether the acting user is among those
 * who reacted with this emoji.
 */
@Composable
private fun ChatMessageReaction(
  actorUserId: String,
  message: ChatMessage,
  emoji: String,
  reactions: List<Reaction>,
  modifier: Modifier = Modifier,
  onEvent: (ChatEvent) -> Unit,
) {
  val messageId = message.messageId
  // True if any reaction in this emoji group belongs to the actor; it picks the chip colours and
  // whether a tap adds or removes.
  val isActorReaction = reactions.any { it.userId == actorUserId }

  val chatColors = LocalChatColors.current
  val context = LocalContext.current

  val colors = if (isActorReaction) {
    chatColors.actorMessageReactionColors
  } else {
    chatColors.userMessageReactionColors
  }

  Box(
    modifier
      .height(24.dp)
      .background(
        color = colors.background,
        shape = TitleShape,
      )
      .combinedClickable(
        onLongClick = remember(onEvent, message) {
          {
            // A long press opens the full reaction list for the whole message, not just this
            // emoji.
            onEvent(ChatEvent.ShowMessageReactions(message))
          }
        },
        onClick = remember(onEvent, emoji, isActorReaction, messageId) {
          {
            // A tap toggles the actor's own reaction: it removes it when present and otherwise
            // adds this emoji on the actor's behalf.
            if (isActorReaction) {
              onEvent(ChatEvent.RemoveMessageReaction(messageId = messageId, reaction = emoji))
            } else {
              onEvent(ChatEvent.AddMessageReaction(messageId = messageId, reaction = emoji))
            }
          }
        },
      )
      .padding(start = 4.dp, end = 4.dp, bottom = 2.dp),
    contentAlignment = Alignment.Center,
  ) {
    Text(
      buildAnnotatedString {
        append(emoji)

        withStyle(EloTheme.typography.overlineBold.toSpanStyle()) {
          append(" ")
          // The count is the number of Reaction entries in the group, formatted through the
          // integer_label resource; the leading space and the count use the bold overline style
          // while the emoji keeps the button style.
          append(context.getString(com.obledex.app.ui.foundation.R.string.integer_label, reactions.size))
        }
      },
      color = colors.content,
      textAlign = TextAlign.Center,
      style = EloTheme.typography.button,
    )
  }
}

//region Reactions

@Composable
fun ChatSelectMessageReaction(
  actor: User,
  chatMessage: ChatMessage,
  senderUser: User?,
  messageState: MutableState<TextFieldValue>,
  onEvent: (ChatEvent) -> Unit,
  onDismissRequest: () -> Unit,
) {
  // Popup shown for a selected message: a row of quick emojis and a picker button, then, for
  // text-like messages only, a list of actions.
  val colors = EloTheme.colors

  // Only Text or Welcome messages with non-empty text count as text-like; other messages get just
  // the emoji row and the TitleShape outline.
  val isTextLikeMessage =
    (chatMessage.type == MessageType.Text || chatMessage.type == MessageType.Welcome) && chatMessage.text.isNotEmpty()
  val canMessageBeDeleted = chatMessage.canBeDeleted(actor)
  // Reporting is offered only for text-like messages whose chat is a group of type Public; direct
  // chats and other group types fail the safe cast or the comparison.
  val isPublicGroup =
    isTextLikeMessage && (chatMessage.chatId as? ChatId.Group)?.groupType == GroupType.Public
  val shape: Shape = if (isTextLikeMessage) {
    RoundedCornerShape(18.dp)
  } else {
    TitleShape
  }

  EloSurface(
    shape = shape,
    color = colors.baseColor,
    contentColor = colors.contentColor,
    elevation = 10.dp,
  ) {
    // Min intrinsic width lets the divider and the fillMaxWidth action rows stretch to the
    // column's measured width instead of the whole available width.
    Column(Modifier.width(IntrinsicSize.Min)) {
      FlowRow(
        Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.Center,
      ) {
        val emojiButtonStyle = EloTheme.typography.h6

        for (emoji in emojis) {
          EmojiButton(
            emoji = emoji,
            style = emojiButtonStyle,
            onClick = remember(onEvent, chatMessage, onDismissRequest) {
              {
                // The emoji comes back from EmojiButton as the lambda argument; it is sent as an
                // add event, and then the popup closes.
                onEvent(ChatEvent.AddMessageReaction(chatMessage.messageId, it))
                onDismissRequest()
              }
            },
          )
        }

        Icon(
          painter = painterResource(R.drawable.icon_emoji_add),
          contentDescription = null,
          modifier = Modifier
            .size(40.dp)
            .background(
              color = colors.neutralLightColor.copy(alpha = 0.5f),
              shape = CircleShape,
            )
            .clickable(
              interactionSource = remember { MutableInteractionSource() },
              indication = ripple(bounded = false, radius = 18.dp),
              onClick = remember(onEvent, chatMessage, onDismissRequest) {
                {
                  // Sends the same event as the add button in the chip row, so the full picker
                  // opens, and then this popup closes.
                  onEvent(ChatEvent.SelectMessageReaction(chatMessage.messageId))
                  onDismissRequest()
                }
              },
            )
            .padding(8.dp),
          tint = colors.contentColor,
        )
      }

      if (isTextLikeMessage) {
        Divider(color = EloTheme.colors.neutralDarkColor, thickness = 1.dp)

        val clipboardManager = LocalClipboardManager.current
        Spacer(Modifier.height(6.dp))

        // Delete appears only when the message's own canBeDeleted rule allows it for the actor.
        if (canMessageBeDeleted) {
          val deleteMessage = stringResource(com.obledex.app.chat.R.string.chat_delete_message)
          Text(
            text = deleteMessage,
            modifier = Modifier
              .fillMaxWidth()
              .clickable(
                onClick = remember(onEvent, chatMessage, onDismissRequest) {
                  {
                    onEvent(ChatEvent.DeleteMessage(chatMessage.messageId))
                    onDismissRequest()
                  }
                },
              )
              .padding(horizontal = 24.dp, vertical = 12.dp),
            style = EloTheme.typography.body1,
          )
        }

        val copyMessageText = stringResource(com.obledex.app.chat.R.string.chat_message_copy_text)
        Text(
          text = copyMessageText,
          modifier = Modifier
            .fillMaxWidth()
            .clickable(
              onClick = remember(clipboardManager, chatMessage, onDismissRequest) {
                {
                  // Copies the raw message text as an unstyled AnnotatedString.
                  clipboardManager.setText(annotatedString = AnnotatedString(chatMessage.text))
                  onDismissRequest()
                }
              },
            )
            .padding(horizontal = 24.dp, vertical = 12.dp),
          style = EloTheme.typography.body1,
        )

        // The profile action is shown only when the sender object and its userId are both present;
        // the navigator is injected only in that case.
        chatMessage.sender?.userId?.let { userId ->
          val navigation = koinInject<EloNavigation>()
          val visitUserMessage = stringResource(com.obledex.app.chat.R.string.chat_message_visit_profile)
          Text(
            text = visitUserMessage,
            modifier = Modifier
              .fillMaxWidth()
              .clickable(
                onClick = remember(chatMessage, actor, navigation, onDismissRequest) {
                  {
                    // When the sender is the actor, this opens the actor's own profile screen,
                    // which takes no arguments; otherwise it opens the user profile with the
                    // sender's id.
                    if (userId == actor.userId) {
                      navigation.navigate(ScreenName.ActorProfile)
                    } else {
                      navigation.navigate(ScreenName.UserProfile, UserProfileArgs(userId = userId))
                    }

                    onDismissRequest()
                  }
                },
              )
              .padding(horizontal = 24.dp, vertical = 12.dp),
            style = EloTheme.typography.body1,
          )
        }

        // The @username mention row appears only when the caller supplies the sender's User;
        // tapping it inserts the mention into the draft message.
        senderUser?.let {
          Text(
            text = "@${it.username}",
            modifier = Modifier
              .fillMaxWidth()
              .clickable(
                onClick = remember(messageState, it, onEvent, onDismissRequest) {
                  {
                    addUserReference(messageState, it, onEvent)
                    onDismissRequest()
                  }
                },
              )
              .padding(horizontal = 24.dp, vertical = 12.dp),
            color = colors.primaryColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = EloTheme.typography.body1,
          )
        }

        if (isPublicGroup) {
          val screens = koinInject<EloScreens>()
          val reportMessage = stringResource(com.obledex.app.chat.R.string.chat_message_report)
          Text(
            text = reportMessage,
            modifier = Modifier
              .fillMaxWidth()
              .clickable(
                onClick = remember(screens, chatMessage, onDismissRequest) {
                  {
                    // Passes the chat, the message text and the sender's id to the report screen,
                    // then closes the popup.
                    screens.reportChatContent(
                      chatId = chatMessage.chatId,
                      content = chatMessage.text,
                      userId = chatMessage.senderUserId,
                    )
                    onDismissRequest()
                  }
                },
              )
              .padding(horizontal = 24.dp, vertical = 12.dp),
            style = EloTheme.typography.body1,
          )
        }

        Spacer(Modifier.height(6.dp))
      }
    }
  }
}

private fun addUserReference(messageState: MutableState<TextFieldValue>, user: User, onEvent: (ChatEvent) -> Unit) {
  // selection.min gives the start even for a backwards selection, where the anchor comes after the
  // cursor.
  val cursorPosition = messageState.value.selection.min
  val text = messageState.value.text

  val textBeforeCursor = text.substring(startIndex = 0, endIndex = cursorPosition)
  // The mention's index is the number of '@' characters before the cursor; for "hi @ann and " with
  // the cursor at the end, it is 1, so this becomes the second reference.
  val userReferenceIndex = textBeforeCursor.count { it == '@' }

  val previousChar = text.getOrNull(cursorPosition - 1)

  // A leading space is added when the character before the cursor is not whitespace; for "hey"
  // with the cursor at 3 and user bob, the result is "hey @bob " with the cursor at 9.
  val userReference = if (cursorPosition > 0 && (previousChar == null || !previousChar.isWhitespace())) {
    " @${user.username} "
  } else {
    "@${user.username} "
  }

  // The selected range is replaced, the cursor moves to just after the inserted text including its
  // trailing space, and any IME composition span is dropped.
  val newMsgInputValue = messageState.value.copy(
    text = text.replaceRange(
      startIndex = cursorPosition,
      endIndex = messageState.value.selection.max,
      replacement = userReference,
    ),
    selection = TextRange(cursorPosition + userReference.length),
    composition = null,
  )

  // The mention event is sent before the text update, and only after both events does the local
  // input state take the new value.
  onEvent(ChatEvent.AddUserReference(userReferenceIndex, user))
  onEvent(ChatEvent.MessageTextUpdated(newMsgInputValue))
  messageState.value = newMsgInputValue
}

/**
 * Round 40dp button that shows one emoji and passes that emoji back to onClick.
 */
@Composable
private fun EmojiButton(emoji: String, style: TextStyle, onClick: (String) -> Unit) {
  Box(
    Modifier
      .size(40.dp)
      .background(
        color = EloTheme.colors.neutralLightColor.copy(alpha = 0.5f),
        shape = CircleShape,
      )
      .clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = ripple(bounded = false, radius = 18.dp),
        onClick = remember(onClick, emoji) { { onClick(emoji) } },
      ),
    contentAlignment = Alignment.Center,
  ) {
    // The explicit fontSize and lineHeight take precedence over those set in the passed style, so
    // every emoji renders at 20sp whatever typography is supplied.
    Text(
      text = emoji,
      fontSize = 20.sp,
      textAlign = TextAlign.Center,
      lineHeight = 24.sp,
      style = style,
    )
  }
}
