/*
 * Renders the chat composer: a surface holding an optional focus-dependent hint, a preview of the
 * pending payload with an optional remove button, then either a disabled slot or the text input,
 * and finally trailing content. The caller owns the draft as a MutableState<TextFieldValue>, and
 * edits, sends and attachment removal are reported as ChatEvent values through onEvent.
 * SendMessage keeps the focus state itself and hands SendMessageInput a setter for it. The input's
 * displayed text is styled by an AnnotateTextTransformation built from the payload, the theme link
 * color and linksAllowed. String.annotate produces the links and user-reference styling, and
 * addReference inserts a mention after the '@' before the cursor.
 */
package com.obledex.app.chat.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.bloc.indexOfReversed
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.chat.model.ChatConfig
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.user.User
import com.obledex.app.ui.assets.R

/**
 * Built once at file level and shared by every input. It turns autocorrect off and sets no
 * keyboard actions, so sending happens only through the trailing send button.
 */
private val sendMessageKeyboardOptions = KeyboardOptions(autoCorrect = false, imeAction = ImeAction.Default)

@Composable
fun SendMessage(
        actorUser: User?,
        messageState: MutableState<TextFieldValue>,
        payload: ChatMessagePayload,
        modifier: Modifier = Modifier,
        enabled: Boolean = false,
        sendEnabled: Boolean = true,
        chatConfig: ChatConfig,
        elevation: Dp = 10.dp,
        hint: @Composable () -> Unit = {},
        below: @Composable () -> Unit = {},
        disabled: @Composable (() -> Unit)? = null,
        placeholder: String? = null,
        onEvent: (ChatEvent) -> Unit
) {
    EloSurface(
            background = SolidColor(EloTheme.colors.baseColor),
            modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 56.dp).animateContentSize().then(modifier),
            elevation = elevation
    ) {
        Column(
                modifier = Modifier.align(Alignment.CenterStart),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
        ) {
            // The focus state stays null until the TextField first reports focus, so the hint is
            // hidden on the first frames; it is remembered so it survives recomposition.
            val isFocusedState = remember { mutableStateOf<FocusState?>(null) }

            if (enabled && isFocusedState.value?.isFocused == true) {
                hint()
            }

            // The preview box appears only for a non-empty payload. A Text payload draws something
            // only when its attachment is the core UrlAttachment type, so other Text payloads
            // leave the box showing at most the close button.
            if (!payload.isEmpty) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    when (payload) {
                        is ChatMessagePayload.Text -> {
                            (payload.attachment as? com.obledex.app.core.business.chat.ChatMessagePayload.UrlAttachment)?.let { attachment ->
                                UrlAttachment(
                                    attachment = attachment, modifier = Modifier
                                        .padding(horizontal = 40.dp, vertical = 6.dp)
                                        .fillMaxWidth()
                                        .animateContentSize()
                                )
                            }
                        }

                        is ChatMessagePayload.MatchOffer -> {
                            Box(
                                modifier = Modifier.padding(top = 6.dp, bottom = 6.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // This composer preview is passed isCreated = false and a null
                                // onEvent, so it receives no event callback here.
                                MatchOfferAttachment(
                                    actorUser = actorUser,
                                    payload = payload,
                                    isCreated = false,
                                    modifier = Modifier.align(Alignment.Center),
                                    onEvent = null
                                )
                            }
                        }

                        else -> {}
                    }
                    // When the config allows removal, the close button is overlaid at the box's
                    // top end. remember(onEvent) keeps the same click lambda until onEvent itself
                    // changes.
                    if (chatConfig.payloadsRemovable) {
                        EloIconButton(
                            painter = painterResource(R.drawable.icon_close),
                            tint = EloTheme.colors.contentColor,
                            onClick = remember(onEvent) {
                                {
                                    onEvent(ChatEvent.RemoveAttachment)
                                }
                            },
                            modifier = Modifier
                                .padding(top = 6.dp, end = 6.dp)
                                .align(Alignment.TopEnd),
                            iconSize = 20.dp,
                            elevation = 0.dp,
                            background = EloTheme.colors.baseColor
                        )

                    }
                }
            }


            // The disabled slot replaces the input only when the composer is disabled and a slot
            // is supplied. With no slot, the input is still shown but with enabled = false.
            if (!enabled && disabled != null) {
                disabled()
            } else {
                // The focus callback is remembered without keys; that is safe to reuse because it
                // only writes to isFocusedState, which is itself remembered.
                SendMessageInput(
                    state = messageState,
                    payload = payload,
                    onEvent = onEvent,
                    enabled = enabled,
                    sendEnabled = sendEnabled,
                    linksAllowed = chatConfig.linksAllowed,
                    placeholder = placeholder,
                    onFocusChanged = remember {
                        { focusState -> isFocusedState.value = focusState }
                    })
            }

            below()
        }
    }
}

@Composable
private fun SendMessageInput(
        state: MutableState<TextFieldValue>,
        payload: ChatMessagePayload,
        onEvent: (ChatEvent) -> Unit,
        enabled: Boolean,
        sendEnabled: Boolean,
        linksAllowed: Int = 0,
        placeholder: String? = null,
        onFocusChanged: (FocusState) -> Unit = {}
) {
    // Remembered lambdas below, such as the send click, read onEventState, so they always call the
    // latest onEvent without being recreated.
    val onEventState by rememberUpdatedState(onEvent)
    val primaryColor = EloTheme.colors.primaryColor
    // The transformation is rebuilt only when the payload, the link color or linksAllowed changes,
    // not on every keystroke, because the typed text reaches it at transform time.
    val linkTransformation = remember(payload, primaryColor, linksAllowed) {
        AnnotateTextTransformation(payload, primaryColor, linksAllowed)
    }

    Row(
        modifier = Modifier.padding(horizontal = 15.dp), horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        val contentColor = EloTheme.colors.contentColor

        // In onValueChange the event fires before state is written, so a handler that reads
        // messageState during the event still sees the previous value.
        TextField(
                value = state.value,
                onValueChange = {
                    onEventState(ChatEvent.MessageTextUpdated(it))
                    state.value = it
                },
                modifier = Modifier
                    .onFocusChanged(onFocusChanged)
                    .weight(1f)
                    .defaultMinSize(minHeight = 56.dp),
                enabled = enabled,
                textStyle = EloTheme.typography.body2.copy(lineBreak = LineBreak.Unspecified),
                placeholder = {
                    Text(
                            text = placeholder ?: stringResource(com.obledex.app.chat.R.string.chat_send_message_hint),
                            color = EloTheme.colors.neutralDarkColor,
                            style = EloTheme.typography.body2
                    )
                },
                visualTransformation = linkTransformation,
                keyboardOptions = sendMessageKeyboardOptions,
                maxLines = 5,
                colors = TextFieldDefaults.textFieldColors(
                        textColor = contentColor,
                        backgroundColor = Color.Unspecified,
                        cursorColor = contentColor,
                        focusedIndicatorColor = contentColor,
                        unfocusedIndicatorColor = Color.Unspecified
                ),
                trailingIcon = {
                    EloIconButton(
                            painter = painterResource(R.drawable.icon_send),
                            tint = Color.Unspecified,
                            onClick = remember(state, onEventState) {
                                {
                                    // Only the raw text is sent, and the payload is not part of
                                    // this event. The draft is then reset to an empty
                                    // TextFieldValue. The button is enabled only if the input is
                                    // enabled, sendEnabled is true, and the text is non-blank or
                                    // the payload is non-empty; for example, "   " with an empty
                                    // payload leaves it disabled.
                                    onEventState(ChatEvent.SendMessage(state.value.text))
                                    state.value = TextFieldValue()
                                }
                            },
                            modifier = Modifier.defaultMinSize(minHeight = 56.dp),
                            enabled = enabled && sendEnabled && (state.value.text.isNotBlank() || !payload.isEmpty),
                            background = contentColor
                    )
                }
        )
    }
}


/**
 * Replaces the text between the last '@' before the cursor and the cursor with [reference].
 * Returns the new value together with the number of '@' preceding the replaced one, or null if there is none.
 */
fun TextFieldValue.addReference(reference: String): Pair<TextFieldValue, Int>? {
    // selection.max is the cursor end. The takeIf accepts only a found index with the cursor at
    // least one position past it. For example, for "hi @bo" with the cursor at 6, indexOfReversed
    // giving 3 passes, since 6 >= 4.
    text.indexOfReversed(selection.max, '@').takeIf { index -> index >= 0 && selection.max >= index + 1 }
            ?.let { atIndex ->
                val selection = selection.max
                // This counts the '@' characters before the matched one, giving its zero-based
                // order among all mentions; in "hi @bo" that is 0.
                val offsetOrder = text.substring(startIndex = 0, endIndex = atIndex).count { it == '@' }
                // The range after '@' up to the cursor is replaced, so "hi @bo" with "bob" becomes
                // "hi @bob". The cursor goes to 4 + 3 = 7, right after the inserted reference, and
                // composition is cleared so no IME composing span points at the replaced text.
                return copy(
                        text = text.replaceRange(startIndex = atIndex + 1, endIndex = selection, replacement = reference).toString(),
                        selection = TextRange(index = atIndex + 1 + reference.length),
                        composition = null
                ) to offsetOrder
            }
    // This is reached when no '@' is found or the cursor does not lie past it.
    return null
}

/**
 * The receiver text is appended unchanged, so offsets in the result match the plain string. Link
 * styling is added only when linksAllowed is non-zero, and every user reference in the payload is
 * then applied, all in the same link color.
 */
internal fun String.annotate(
        payload: ChatMessagePayload,
        linkColor: Color,
        linksAllowed: Int
) : AnnotatedString {
    // Inside the builder, this is the AnnotatedString.Builder, so the receiver string is reached
    // as this@annotate.
    return buildAnnotatedString {
        append(this@annotate)
        if (linksAllowed != 0) {
            addLinks(this@annotate, linkColor, linksAllowed = linksAllowed)
        }
        // References are applied after the links, each with its index, which is passed on to
        // addUserReference.
        for ((index, reference) in payload.userReferences) {
            addUserReference(this@annotate, index, reference, linkColor)
        }
    }
}
