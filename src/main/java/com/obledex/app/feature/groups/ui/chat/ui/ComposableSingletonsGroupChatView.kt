/*
 * Holds two composable lambdas that unpack GroupChatState.Loaded, plus chat UI state for the hint,
 * into the arguments of GroupSendMessageHint and GroupSendMessageDisabled.
 */
package com.obledex.app.feature.groups.ui.chat.ui

import androidx.compose.runtime.Composable
import com.obledex.app.chat.ui.ChatUiState
import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatState

/**
 * Only messageState is read from the ChatUiState; the rest of it is not passed on.
 */
@Suppress("ktlint:standard:property-naming")
internal val groupSendMessageHintContent: @Composable (GroupChatState.Loaded, ChatUiState) -> Unit =
    { state: GroupChatState.Loaded, uiState: ChatUiState ->
        GroupSendMessageHint(state, uiState.messageState)
    }

/**
 * Four loaded-state fields are passed positionally, so their order must match the
 * GroupSendMessageDisabled parameter order.
 */
@Suppress("ktlint:standard:property-naming")
internal val groupSendMessageDisabledContent: @Composable (GroupChatState.Loaded) -> Unit =
    { it: GroupChatState.Loaded ->
        GroupSendMessageDisabled(
            it.group,
            it.sendMessageEnabled,
            it.actorVerified,
            it.chatPostLimit,
        )
    }
