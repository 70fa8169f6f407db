/*
 * Copies a Loaded state, replacing the chat snapshot, the three send flags and the match offer
 * while keeping every other field.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.feature.groups.domain.models.GroupSendMessageEnabled

internal suspend fun GroupChatBloc.withSendMessageEnabled(
    loaded: GroupChatState.Loaded,
    enabled: GroupSendMessageEnabled,
    loadedState: ChatState.Loaded,
    actorMatchOffer: ChatMessagePayload.MatchOffer?
): GroupChatState {
    // A null actorMatchOffer clears any previous offer rather than keeping it.
    return loaded.copy(
        chat = loadedState,
        actorVerified = enabled.actorVerified,
        sendMessageEnabled = enabled.sendMessageEnabled,
        hasOneMessageLeft = enabled.oneMessageLeft,
        actorMatchOffer = actorMatchOffer
    )
}
