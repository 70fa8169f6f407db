package com.obledex.app.chat.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.dp
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.model.ChatMessageItem
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.utils.LinkPreviewGenerator
import kotlinx.coroutines.CoroutineScope
import org.koin.core.context.GlobalContext

/**
 * Reading this without a ProvideChatTheme ancestor throws.
 */
val LocalLinkPreviewGenerator = staticCompositionLocalOf<LinkPreviewGenerator> {
    error("LocalLinkPreviewGenerator value not available")
}

/**
 * Reading this without a ProvideChatTheme ancestor throws, with an empty message.
 */
val LocalChatColors: ProvidableCompositionLocal<ChatColors> = compositionLocalOf {
    error("")
}

@Composable
fun ProvideChatTheme(content: @Composable () -> Unit) {
    // Resolved once from the Koin root scope; this throws if no LinkPreviewGenerator is registered
    // there.
    val linkPreviewGenerator = remember {
        GlobalContext.get().scopeRegistry.rootScope.get<LinkPreviewGenerator>()
    }
    val colors = EloTheme.colors
    val typography = EloTheme.typography
    // Remembered without keys, so the theme colors and typography are read once; a later theme
    // change does not reach the chat colors.
    val chatColors = remember {
        ChatColors().apply {
            this.content = colors.contentColor
            eloContent = colors.primaryDarkColor
            linkColor = colors.primaryColor
            eloTeamBadgeColor = colors.neutralColor
            actorReferenceForegroundColor = colors.secondaryDarkColor
            actorReferenceBackgroundColor = colors.secondaryLightColor.copy(alpha = 0.3f)
            userMessageReactionColors = ChatMessageReactionColors(
                colors.contentColor,
                colors.neutralLightColor.copy(alpha = 0.5f))
            actorMessageReactionColors = ChatMessageReactionColors(
                colors.primaryDarkColor,
                colors.primaryLightColor.copy(alpha = 0.5f))
            contentTextStyle = typography
                .body2
                .copy(lineBreak = LineBreak.Unspecified)
        }
    }
    CompositionLocalProvider(
        LocalLinkPreviewGenerator provides linkPreviewGenerator,
        LocalChatColors provides chatColors
    ) {
        content()
    }
}

@Composable
fun rememberChatUIState(
    initialMessage: TextFieldValue = TextFieldValue(),
): ChatUiState {
    // Survives recreation through ChatUiState.Saver; initialMessage is used only when no saved
    // value exists.
    return rememberSaveable(
        saver = ChatUiState.Saver
    ) {
        ChatUiState(initialMessage)
    }
}

/**
 * A composable function that displays a chat interface, including messages and optional input for sending messages.
 *
 * @param state The value handed to the custom UI elements of [uiConfig].
 * @param chatState The current state of the chat, including messages and other related information.
 * @param uiConfig Custom configurations for chat UI elements such as the empty state and send message area.
 * @param onEvent Callback function to handle chat events.
 * @param modifier Modifier to be applied to the layout of the chat.
 * @param uiState The state of the chat UI, including user input message.
 * @param sendMessageEnabled Whether the send message input is enabled.
 * @param sendEnabled Whether sending a message is enabled.
 */
@Composable
fun <T> ChatUi(
    state: T,
    chatState: ChatState.Loaded,
    uiConfig: ChatUiConfig<T>,
    onEvent: (ChatEvent) -> Unit,
    modifier: Modifier = Modifier,
    uiState: ChatUiState = rememberChatUIState(chatState.messageText),
    sendMessageEnabled: Boolean = true,
    sendEnabled: Boolean = true,
) {
    Column(modifier) {
        // Held with plain remember, so a pending scroll is lost on configuration change and no
        // scroll happens for that message.
        var lastMessageSent: String? by remember { mutableStateOf<String?>(null) }
        val listState: LazyListState = rememberLazyListState()
        val coroutineScope: CoroutineScope = rememberCoroutineScope()
        // weight(1f) gives the message list all height left over after the send area.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            ChatLoaded(
                state = chatState,
                onEvent = onEvent,
                messageState = uiState.messageState,
                modifier = Modifier.fillMaxSize(),
                listState = listState,
                scope = coroutineScope,
                readOnly = uiConfig.readOnly,
                emptyState = { uiConfig.emptyState(state) },
                chatInfo = { uiConfig.chatInfo?.invoke(state) }
            )
            // Suggestions are never shown in read-only mode. They overlay the bottom of the
            // message list instead of taking space in the column.
            chatState.userSuggestions?.takeIf { !uiConfig.readOnly }?.let { userSuggestions ->
                UserSuggestions(
                    messageState = uiState.messageState,
                    userSuggestions = userSuggestions,
                    onEvent = onEvent,
                    modifier = Modifier.padding(top = 10.dp).align(Alignment.BottomCenter)
                )
            }
        }
        // The send area is hidden in read-only mode even when sendMessageVisible is true.
        if (uiConfig.sendMessageVisible && !uiConfig.readOnly) {
            // Scroll to the newest message once the message just sent shows up in the list
            if (lastMessageSent != null &&
                (chatState.items.lastOrNull() as? ChatMessageItem)
                    ?.messages
                    ?.lastOrNull()
                    ?.messageId == lastMessageSent
            ) {
                // Keyed on the sent id and entered only once that id is the last item. Clearing it
                // afterwards drops the effect from composition, so the next send can trigger a new
                // scroll.
                LaunchedEffect(lastMessageSent) {
                    listState.animateScrollToItem(0)
                    lastMessageSent = null
                }
            }
            // Elevation drops to 0.dp while suggestions are shown, since they sit directly above
            // this area.
            SendMessage(
                actorUser = chatState.actor,
                messageState = uiState.messageState,
                payload = chatState.payload,
                modifier = Modifier,
                enabled = sendMessageEnabled,
                sendEnabled = sendEnabled,
                chatConfig = chatState.chatConfig,
                elevation = if (chatState.userSuggestions != null) 0.dp else 10.dp,
                hint = { uiConfig.sendMessageHint(state, uiState) },
                below = { uiConfig.sendMessageBelow(state) },
                disabled = { uiConfig.sendMessageDisabled?.invoke(state) },
                placeholder = uiConfig.sendMessagePlaceholder,
                onEvent = remember(onEvent) {
                    { event: ChatEvent ->
                        if (event is ChatEvent.SendMessage) {
                            lastMessageSent = event.messageId
                        }
                        onEvent(event)
                    }
                }
            )
        }
    }
}
